/*
 * Registers a /greatsage command tree on the server and sends each subcommand to a private
 * handler. Each handler checks its text argument against a registry or an enum, then messages the
 * command source, sends a network payload to the calling player, or changes that player's skills.
 * Every handler acts on the player who runs the command, so getPlayerOrException makes the
 * commands fail when run from a non-player source such as the console. Only the sigils and grant
 * branches require permission level 2. Each handler's int return becomes the command result.
 */
package dev.lorvoza.greatsage.server;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.architectury.registry.registries.Registrar;
import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.Sigils;
import dev.lorvoza.greatsage.network.CeremonyPayload;
import dev.lorvoza.greatsage.network.EvolutionPayload;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered on the NeoForge event bus for the greatsage mod id, so onRegisterCommands runs
 * whenever commands are registered, with no manual hookup.
 */
@EventBusSubscriber(modid = "greatsage")
public final class GreatSageCommands {
    private GreatSageCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        // The word() arguments accept a single token without spaces. preview and grant use
        // greedyString, which takes the rest of the line: preview splits it into several skills,
        // and grant treats it as one id. Only ceremony, preview and grant offer suggestions.
        event.getDispatcher().register(Commands.literal("greatsage")
                .then(Commands.literal("ceremony")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(CeremonyType.values()).map(CeremonyType::id), builder))
                                .executes(context -> ceremony(context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "type"), context.getSource()))))
                .then(Commands.literal("evolve")
                        .then(Commands.argument("from", StringArgumentType.word())
                                .then(Commands.argument("to", StringArgumentType.word())
                                        .executes(context -> previewEvolution(context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "from"),
                                                StringArgumentType.getString(context, "to"), context.getSource())))))
                .then(Commands.literal("demo")
                        .executes(context -> demo(context.getSource().getPlayerOrException())))
                .then(Commands.literal("preview")
                        .then(Commands.argument("skills", StringArgumentType.greedyString())
                                .suggests((context, builder) -> suggestSkills(builder))
                                .executes(context -> preview(context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "skills"), context.getSource()))))
                .then(Commands.literal("sigils").requires(source -> source.hasPermission(2))
                        .executes(context -> sigils(context.getSource().getPlayerOrException(), context.getSource())))
                .then(Commands.literal("grant").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("skill", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                        SkillAPI.getSkillRegistry().getIds(), builder))
                                .executes(context -> grant(context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "skill"), context.getSource())))));
    }

    /**
     * Lists, for each sigil, the unique and minor grant keys that SigilShuffle.gifts maps it to
     * for this player, plus the evolved key when there is one. The header shows the current
     * REINCARNATION_SHUFFLE setting, so operators can check the shuffle in effect. Returns the
     * number of sigils listed.
     */
    private static int sigils(ServerPlayer player, CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Figures -> uniques (tirage : "
                + GreatSageCommonConfig.REINCARNATION_SHUFFLE.get() + ")"), false);
        for (Sigils.Sigil sigil : Sigils.ALL) {
            Sigils.Sigil gifts = SigilShuffle.gifts(player, sigil);
            // Each entry is a grant key turned into a translation key under greatsage.grant, so
            // the chat shows localized names rather than raw ids.
            Component line = Component.literal("  ").append(Component.translatable(sigil.nameKey())).append(" -> ")
                    .append(Component.translatable("greatsage.grant." + gifts.unique())).append(" / ")
                    .append(Component.translatable("greatsage.grant." + gifts.minor()))
                    .append(gifts.evolved() == null ? Component.empty()
                            : Component.literal(" (3 % : ").append(Component.translatable("greatsage.grant." + gifts.evolved())).append(")"));
            source.sendSuccess(() -> line, false);
        }
        return Sigils.ALL.size();
    }

    /**
     * Resolves raw as a skill id and teaches it with the NoMagiculeCost tag set. Returns 1 only
     * when the skill is newly present afterwards. Unknown ids, skills already learned and learns
     * that did not take all return 0.
     */
    private static int grant(ServerPlayer player, String raw, CommandSourceStack source) {
        // Bare names default to the greatsage namespace, so "raphael" becomes greatsage:raphael
        // while "tensura:predator" is kept as typed. tryParse returns null for invalid ids, which
        // then falls into the unknown-skill branch.
        final ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "greatsage:" + raw);
        final ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) {
            source.sendFailure(Component.literal("Skill inconnu : " + raw));
            return 0;
        }
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage.getSkill(id).isPresent()) {
            source.sendSuccess(() -> Component.literal("Deja appris : " + id), false);
            return 0;
        }
        final TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        SkillHelper.learnSkill(player, instance);
        // The result of learnSkill is not read. Querying storage again is what detects a learn
        // that did not take.
        if (storage.getSkill(id).isEmpty()) {
            source.sendFailure(Component.literal("Echec de l'apprentissage : " + id));
            return 0;
        }
        // The true flag also sends this success message to operators.
        source.sendSuccess(() -> Component.literal("Appris : ").append(skill.getName()), true);
        return 1;
    }

    // Suggests only for the last space-separated token of the greedy argument.
    private static CompletableFuture<Suggestions> suggestSkills(SuggestionsBuilder builder) {
        // When there is no space, the whole builder is used. Otherwise the offset start skips past
        // the last space. For "magic_sense gre" the space is at index 11, so suggestions start at
        // getStart() + 12 and replace only "gre".
        final String remaining = builder.getRemaining();
        final int lastSpace = remaining.lastIndexOf(' ');
        final SuggestionsBuilder target = lastSpace < 0 ? builder : builder.createOffset(builder.getStart() + lastSpace + 1);
        return SharedSuggestionProvider.suggestResource(SkillAPI.getSkillRegistry().getIds(), target);
    }

    /**
     * Paths are looked up in the tensura namespace by demo. Any path missing from the registry is
     * skipped.
     */
    private static final String[] DEMO_SKILLS = {"magic_sense", "universal_perception", "great_sage", "predator",
            "dragon_mode", "drain", "self_regeneration"};

    /**
     * Announces each demo skill that exists in the registry, then plays the TRUE_DEMON_LORD
     * ceremony whether or not any announcement went out. Returns how many sends SkillAnnouncer
     * reported as done.
     */
    private static int demo(ServerPlayer player) {
        int sent = 0;
        for (String path : DEMO_SKILLS) {
            final ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", path));
            if (skill != null && SkillAnnouncer.send(player, skill, false)) {
                sent++;
            }
        }
        PacketDistributor.sendToPlayer(player, new CeremonyPayload(CeremonyType.TRUE_DEMON_LORD.id()));
        return sent;
    }

    /**
     * Sends the client a preview of an evolution from one race to another; no race is changed on
     * the server. Both names are built in the tensura namespace. tryBuild returns null for an
     * invalid path, which counts as unknown.
     */
    private static int previewEvolution(ServerPlayer player, String from, String to, CommandSourceStack source) {
        final ResourceLocation fromId = ResourceLocation.tryBuild("tensura", from);
        final ResourceLocation toId = ResourceLocation.tryBuild("tensura", to);
        final Registrar<ManasRace> registry = RaceAPI.getRaceRegistry();
        final ManasRace fromRace = fromId == null ? null : registry.get(fromId);
        final ManasRace toRace = toId == null ? null : registry.get(toId);
        if (fromRace == null || toRace == null) {
            // When both races are unknown, only from is named, because it is checked first.
            source.sendFailure(Component.literal("Espece inconnue : " + (fromRace == null ? from : to)));
            return 0;
        }
        PacketDistributor.sendToPlayer(player, new EvolutionPayload(fromId, fromRace.getName(), toId, toRace.getName()));
        return 1;
    }

    /**
     * Plays a ceremony on the caller's client. The payload carries the canonical id from the enum
     * rather than the raw text the player typed.
     */
    private static int ceremony(ServerPlayer player, String raw, CommandSourceStack source) {
        final CeremonyType type = CeremonyType.byId(raw);
        if (type == null) {
            source.sendFailure(Component.literal("Ceremonie inconnue : " + raw));
            return 0;
        }
        PacketDistributor.sendToPlayer(player, new CeremonyPayload(type.id()));
        return 1;
    }

    /**
     * Announces every known skill in the space-separated list, then reports all unknown tokens in
     * one failure message. Bare tokens default to the tensura namespace, unlike grant, which uses
     * greatsage. For "predator foo", predator is announced, "Skill inconnu : foo" is sent, and the
     * result is 1 if that announcement went out.
     */
    private static int preview(ServerPlayer player, String raw, CommandSourceStack source) {
        final List<String> unknown = new ArrayList<>();
        int sent = 0;
        for (String token : raw.trim().split("\\s+")) {
            // Blank input trims to "", which split turns into one empty token; this check skips
            // it.
            if (token.isEmpty()) {
                continue;
            }
            final ResourceLocation id = ResourceLocation.tryParse(token.contains(":") ? token : "tensura:" + token);
            final ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
            if (skill == null) {
                unknown.add(token);
            } else if (SkillAnnouncer.send(player, skill, false)) {
                sent++;
            }
        }
        if (!unknown.isEmpty()) {
            source.sendFailure(Component.literal("Skill inconnu : " + String.join(", ", unknown)));
        }
        return sent;
    }
}
