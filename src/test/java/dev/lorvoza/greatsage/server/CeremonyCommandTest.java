package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.Announcement;
import dev.lorvoza.greatsage.client.AnnouncementManager;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CeremonyCommandTest extends HostTest {
    @Test
    void ceremonyPlaysOnTheClientAndAnUnknownTypeFails() {
        play("/greatsage ceremony true_demon_lord", "tick 10");
        assertTrue(host.frame().contains("TRUE DEMON LORD"), host.frame().toString());
        assertTrue(host.takeSounds().contains("greatsage:sfx.open"));
        play("/greatsage ceremony nope");
        // An unknown type fails with a chat message, and nothing plays.
        assertTrue(printed().contains("[chat] Ceremonie inconnue : nope"));
    }

    private static void race(String path) {
        RaceAPI.getRaceFrom(host.player).setRace(ResourceLocation.fromNamespaceAndPath("tensura", path), true);
    }

    private static Set<String> playOut() {
        Set<String> seen = new HashSet<>();
        // Plays the current announcement and anything queued behind it, for at most 4000 ticks.
        for (int i = 0; i < 4000 && AnnouncementManager.busy(); i++) {
            host.tick(1);
            seen.addAll(host.frame());
        }
        return seen;
    }

    /** An analysis finishes on the client and starts playing. */
    private static void analysis() {
        AnnouncementManager.startAnalysis(new Announcement.Analysis(
                ResourceLocation.fromNamespaceAndPath("tensura", "drain"), Component.literal("Drain")));
        // A precondition: the analysis must be the playing announcement before anything else
        // replaces it.
        assertTrue(AnnouncementManager.current().analysis() != null);
    }

    /** The skill ids the playing announcement lists, once the grant has reached the client. */
    private static List<String> grantInto(String skill) {
        play("/greatsage grant " + skill, "tick 2");
        // Assumes an announcement is still playing two ticks after the grant.
        return AnnouncementManager.current().entries().stream().map(e -> e.skillId().toString()).toList();
    }

    @Test
    void aCeremonyStaysOpenToNewSkillsAndKeepsEveryEvolution() {
        // Waits out the join grace so the grants below are announced.
        watch(GreatSageCommonConfig.JOIN_GRACE_TICKS.get());
        // A ceremony that replaces a playing analysis takes the skills learned while it plays.
        analysis();
        // The first ceremony replaces the playing analysis, and the second one queues behind it.
        play("/greatsage ceremony true_hero", "/greatsage ceremony true_demon_lord", "tick 2");
        assertEquals(CeremonyType.TRUE_HERO, AnnouncementManager.current().ceremony());
        assertTrue(grantInto("tensura:predator").contains("tensura:predator"));
        // The ceremony queued behind it is open in its turn.
        for (int i = 0; i < 2000 && (AnnouncementManager.current() == null
                || AnnouncementManager.current().ceremony() != CeremonyType.TRUE_DEMON_LORD); i++) {
            // Waits for the queued ceremony to become current, for at most 2000 ticks.
            host.tick(1);
        }
        assertTrue(grantInto("tensura:great_sage").contains("tensura:great_sage"));
        playOut();

        // So does an evolution that replaces a playing analysis.
        race("orc");
        analysis();
        // high_orc evolves from orc, so it replaces the analysis and stays open to the grant
        // below.
        race("high_orc");
        assertTrue(grantInto("tensura:drain").contains("tensura:drain"));
        playOut();

        // A second evolution waits behind the first one that joined the ceremony.
        play("/greatsage ceremony true_demon_lord", "tick 2");
        // Both evolutions must still play after the ceremony, in order. The second one waits
        // behind the first.
        race("orc_lord");
        race("orc_disaster");
        Set<String> seen = playOut();
        assertTrue(seen.containsAll(List.of("High Orc", "Orc Lord", "Orc Disaster")), seen.toString());
    }
}
