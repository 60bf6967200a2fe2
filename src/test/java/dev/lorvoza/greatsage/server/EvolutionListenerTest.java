/*
 * Checks that setting a race to an evolution of the current race plays an evolution announcement
 * naming both races. A repeated race or a race that is not an evolution of the current one plays
 * nothing.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.AnnouncementManager;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class EvolutionListenerTest extends HostTest {
    private static void race(String path) {
        RaceAPI.getRaceFrom(host.player).setRace(ResourceLocation.fromNamespaceAndPath("tensura", path), true);
    }


    @Test
    void aRaceSetToAnEvolutionPlaysTheEvolutionAndOtherChangesStaySilent() {
        race("orc");
        race("high_orc");
        assertTrue(watch(200).containsAll(List.of("Orc", "High Orc")));
        assertTrue(host.takeSounds().contains("greatsage:sfx.open"));

        // The first announcement must end so it is not mixed into the second watch.
        for (int i = 0; i < 2000 && AnnouncementManager.busy(); i++) host.tick(1);
        race("goblin");
        race("goblin");
        race("orc_lord");
        Set<String> seen = watch(200);
        // Goblin is not an evolution of high orc, the repeat is no change, and orc lord is not an
        // evolution of goblin.
        assertFalse(seen.contains("Goblin") || seen.contains("Orc Lord"), seen.toString());
    }
}
