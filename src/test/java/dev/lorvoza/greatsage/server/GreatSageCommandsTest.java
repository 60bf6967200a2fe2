/*
 * Runs the /greatsage subcommands as the host player and checks what they do. The checks cover the
 * chat lines printed, the announcement texts drawn, the sounds played, and the skills and
 * experience gained. settle runs before each test so that announcements and output from earlier
 * tests do not leak in. The last test runs the commands at permission level 0 to check that grant
 * and sigils are refused.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.Sigils;
import dev.lorvoza.greatsage.client.AnnouncementManager;
import dev.lorvoza.greatsage.client.SageProgressClient;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GreatSageCommandsTest extends HostTest {
    /** Lets whatever an earlier test started play out, and forgets what it printed and played. */
    @BeforeEach
    void settle() {
        for (int i = 0; i < 2000 && AnnouncementManager.busy(); i++) host.tick(1);
        // Both calls only clear the buffered sounds and chat lines; their results are discarded.
        host.takeSounds();
        printed();
    }


    private static boolean knows(String id) {
        return SkillAPI.getSkillsFrom(host.player).getSkill(ResourceLocation.parse(id)).isPresent();
    }

    @Test
    void evolvePlaysTheEvolutionAndAnUnknownRaceFails() {
        play("/greatsage evolve slime demon_slime");
        assertTrue(watch(160).containsAll(List.of("Slime", "Demon Slime")));
        assertTrue(host.takeSounds().contains("greatsage:sfx.open"));
        play("/greatsage evolve slime nope");
        assertTrue(printed().contains("[chat] Espece inconnue : nope"));
        play("/greatsage evolve Slime demon_slime"); // a capital letter is no id: an unknown race
        // Only the unknown-race line is printed, so no evolution starts.
        assertEquals("[chat] Espece inconnue : Slime\n", printed());
    }

    @Test
    void demoAnnouncesTheDemoSkillsThenTheTrueDemonLord() {
        play("/greatsage demo");
        Set<String> seen = watch(600);
        assertTrue(seen.containsAll(List.of("TRUE DEMON LORD", "Magic Sense", "Universal Perception", "Great Sage",
                "Predator", "Dragon Mode", "Drain", "Self Regeneration")), seen.toString());
    }

    @Test
    void previewAnnouncesKnownSkillsAndNamesTheUnknownOnesOnce() {
        // The double space between words is accepted.
        play("/greatsage preview predator  nope1 tensura:great_sage nope2");
        // The unknown names come in one line, joined by a comma.
        assertTrue(printed().contains("[chat] Skill inconnu : nope1, nope2\n"));
        assertTrue(watch(60).containsAll(List.of("Predator", "Great Sage")));
        assertTrue(host.takeSounds().contains("greatsage:sfx.skill"));
    }

    @Test
    void sigilsListsEachSigilWithItsGifts() {
        play("/greatsage sigils");
        List<String> lines = printed().lines().toList();
        assertEquals("[chat] Figures -> uniques (tirage : " + GreatSageCommonConfig.REINCARNATION_SHUFFLE.get() + ")", lines.get(0));
        // One header line plus one line per sigil.
        assertEquals(Sigils.ALL.size() + 1, lines.size());
        Sigils.Sigil first = Sigils.ALL.get(0);
        // The gifts come from the player's shuffle, so the expected line is built the same way.
        Sigils.Sigil gifts = SigilShuffle.gifts(host.player, first);
        assertTrue(lines.get(1).startsWith("[chat]   " + Component.translatable(first.nameKey()).getString() + " -> "
                + Component.translatable("greatsage.grant." + gifts.unique()).getString() + " / "
                + Component.translatable("greatsage.grant." + gifts.minor()).getString()), lines.get(1));
    }

    @Test
    void grantLearnsAnnouncesAndCreditsTheSkill() {
        // Waits until the join grace has passed; max keeps the count at zero or more. For example,
        // with a grace of 100 and tickCount 40, it ticks 61.
        host.tick(Math.max(0, GreatSageCommonConfig.JOIN_GRACE_TICKS.get() - host.player.tickCount + 1));
        play("/greatsage grant tensura:great_sage");
        assertTrue(knows("tensura:great_sage"));
        assertTrue(watch(60).contains("Great Sage"));
        int xp = SageProgressClient.xp();
        play("/greatsage grant greatsage:raphael");
        assertTrue(knows("greatsage:raphael"));
        assertTrue(watch(60).contains("Raphael"));
        // Experience is read after the first grant, so it must rise by exactly one XP_SKILL.
        assertEquals(xp + SageProgress.XP_SKILL, SageProgressClient.xp());
        assertTrue(printed().contains("[chat] Appris : Great Sage\n[chat] Appris : Raphael\n"));

        play("/greatsage grant greatsage:raphael", "/greatsage grant tensura:nope");
        assertEquals("[chat] Deja appris : greatsage:raphael\n[chat] Skill inconnu : tensura:nope\n", printed());
        // A repeated grant and an unknown skill add no experience.
        assertEquals(xp + SageProgress.XP_SKILL, SageProgressClient.xp());
    }

    @Test
    void sigilsAndGrantAreForOperatorsOnly() {
        // The fourth argument is permission level 0, below what an operator has.
        CommandSourceStack guest = new CommandSourceStack(host.player, host.player.position(), host.player.serverLevel(), 0,
                "Dev", host.player.getDisplayName(), host.server, host.player);
        host.server.getCommands().performPrefixedCommand(guest, "greatsage grant tensura:drain");
        host.server.getCommands().performPrefixedCommand(guest, "greatsage sigils");
        // One tick lets any output of the two commands arrive before the checks.
        host.tick(1);
        assertFalse(knows("tensura:drain"));
        assertFalse(printed().contains("Figures"));
    }
}
