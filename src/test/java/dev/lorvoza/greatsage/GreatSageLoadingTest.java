/*
 * One test checks, after the host has opened a world, that the mod's registrations exist: sounds,
 * item, entity type, skills, game rules and their defaults, two config files on disk, network
 * payload types, key mappings, GUI layers, an entity renderer, and server and client commands.
 * Most assertions pass the name being checked as their message, so a failure says which entry is
 * missing.
 */
package dev.lorvoza.greatsage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.ability.RaphaelSkill;
import dev.lorvoza.greatsage.ability.VenuzdonoaSkill;
import dev.lorvoza.greatsage.content.GreatSageContent;
import dev.lorvoza.greatsage.network.*;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class GreatSageLoadingTest extends HostTest {
    @Test
    void theHostLoadsAndRegistersEverything() {
        // Each key the sound manifest lists must be a registered sound event under the mod's
        // namespace, and sfx.open is also checked on its own.
        for (String key : SoundManifest.keys()) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(GreatSage.id(key)), key);
        }
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(GreatSage.id("sfx.open")));
        // The item, the entity type and the skill checked below all use the id venuzdonoa.
        assertEquals(GreatSageContent.VENUZDONOA_ITEM.get(), BuiltInRegistries.ITEM.get(GreatSage.id("venuzdonoa")));
        assertEquals(GreatSageContent.VENUZDONOA.get(), BuiltInRegistries.ENTITY_TYPE.get(GreatSage.id("venuzdonoa")));
        assertInstanceOf(RaphaelSkill.class, SkillAPI.getSkillRegistry().get(GreatSage.id("raphael")));
        assertInstanceOf(VenuzdonoaSkill.class, SkillAPI.getSkillRegistry().get(GreatSage.id("venuzdonoa")));

        GameRules rules = host.server.overworld().getGameRules();
        // Each of the four rule names must resolve to a registered rule.
        for (String name : List.of("needGreatSage", "sageProgression", "sageInterface", "sageReincarnation")) {
            assertTrue(GameRules.byName(name) != null, name);
        }
        // Defaults: needGreatSage is off and the other three are on.
        assertFalse(rules.getBoolean(GreatSageGameRules.NEED_GREAT_SAGE));
        assertTrue(rules.getBoolean(GreatSageGameRules.SAGE_PROGRESSION) && rules.getBoolean(GreatSageGameRules.SAGE_INTERFACE)
                && rules.getBoolean(GreatSageGameRules.SAGE_REINCARNATION));

        // Collectors.toMap throws on a repeated key, so two configs of the same type would fail
        // here before the comparison. The map must then hold exactly one CLIENT and one COMMON
        // file name.
        Map<ModConfig.Type, String> configs = ModConfig.all().stream()
                .collect(Collectors.toMap(ModConfig::getType, ModConfig::getFileName));
        assertEquals(Map.of(ModConfig.Type.CLIENT, "greatsage-client.toml", ModConfig.Type.COMMON, "greatsage-common.toml"), configs);
        assertTrue(GreatSageConfig.SPEC.isLoaded() && GreatSageCommonConfig.SPEC.isLoaded());
        // Each config file must already have been written into the run directory's config folder.
        configs.values().forEach(file -> assertTrue(Files.exists(runDir.resolve("config").resolve(file)), file));

        // The twelve payload types in this list are checked with the flag set to true. The seven
        // in the next list, which include the tree and assess requests that other tests send to
        // the server, are checked with it false.
        List.of(SkillAnnouncePayload.TYPE, CeremonyPayload.TYPE, EvolutionPayload.TYPE, RaphaelEvolutionPayload.TYPE,
                AnalysisSlotsPayload.TYPE, ProgressPayload.TYPE, AssessResultPayload.TYPE, GameRulePayload.TYPE,
                TipPayload.TYPE, AssessAuraPayload.TYPE, ReincarnationGrantPayload.TYPE, VoiceReplyPayload.TYPE)
                .forEach(type -> assertTrue(NetworkRegistry.isRegistered(type.id(), true), type.id().toString()));
        List.of(ReincarnationChoicePayload.TYPE, AssessModePayload.TYPE, AssessRequestPayload.TYPE, VoiceQueryPayload.TYPE,
                AnalyzeRequestPayload.TYPE, TreeRequestPayload.TYPE, SlotSharePayload.TYPE)
                .forEach(type -> assertTrue(NetworkRegistry.isRegistered(type.id(), false), type.id().toString()));

        // The mod's five key mappings must appear among the client options' key mappings, looked
        // up by name.
        List<String> keys = Arrays.stream(host.mc.options.keyMappings).map(KeyMapping::getName).toList();
        assertTrue(keys.containsAll(List.of("key.greatsage.menu", "key.greatsage.assess", "key.greatsage.scan",
                "key.greatsage.voice", "key.greatsage.panic")), keys.toString());
        // Posting the event on the mod bus lets the mod's listeners add their layers, and the
        // returned event lists every layer id registered.
        RegisterGuiLayersEvent layers = host.modBus.post(new RegisterGuiLayersEvent());
        assertTrue(layers.layerIds().containsAll(List.of(GreatSage.id("skill_announce"), GreatSage.id("voice_install"),
                GreatSage.id("sage_tips"), GreatSage.id("voice_hud"))), layers.layerIds().toString());
        assertTrue(host.renderers.containsKey(GreatSageContent.VENUZDONOA.get()));

        // The greatsage command lives on the server dispatcher, while sage, sagescene and
        // sageraphael must be on the client command tree.
        assertTrue(host.server.getCommands().getDispatcher().getRoot().getChild("greatsage") != null);
        for (String command : List.of("sage", "sagescene", "sageraphael")) {
            assertTrue(host.clientCommands.getRoot().getChild(command) != null, command);
        }
    }
}
