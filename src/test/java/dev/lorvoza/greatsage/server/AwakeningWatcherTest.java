/*
 * Sets the awakening flags on the player's existence and checks which ceremonies appear on screen
 * and whether damage is blocked. watch ticks until the announcement ends, collecting every text
 * drawn, and hurts tries 1 point of generic damage. The first test covers each flag and the shield
 * timing. The second covers the config lists, cleared flags and two gains on the same tick.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.AnnouncementManager;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** In name order: the second test starts from the flags and the shield the first one leaves behind. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class AwakeningWatcherTest extends HostTest {
    /** Every text drawn until the announcement that is playing is over. */
    private static Set<String> watch() {
        Set<String> seen = new HashSet<>();
        // Five ticks first let the flag change reach the client and start the announcement.
        host.tick(5);
        // The 2000-tick cap stops a stuck announcement from hanging the test.
        for (int i = 0; i < 2000 && AnnouncementManager.busy(); i++) {
            host.tick(1);
            seen.addAll(host.frame());
        }
        return seen;
    }

    private static boolean hurts() {
        // hurt returns false when the damage is refused, which is how a shield shows up here.
        return host.player.hurt(host.player.level().damageSources().generic(), 1f);
    }

    @Test
    void eachNewAwakeningPlaysItsCeremonyAndTheTrueOnesShield() {
        IExistence existence = TensuraStorages.getExistenceFrom(host.player);
        host.tick(10);
        existence.setHeroEgg(true);
        assertTrue(watch().contains("HERO EGG"));
        // The hero egg ceremony gives no shield.
        assertTrue(hurts());
        existence.setDemonLordSeed(true);
        assertTrue(watch().contains("DEMON LORD SEED"));
        existence.setTrueHero(true);
        assertTrue(watch().contains("TRUE HERO"));

        existence.setTrueDemonLord(true);
        host.tick(5);
        long shieldedFrom = host.player.level().getGameTime();
        assertFalse(hurts());
        // Out-of-world damage still lands during the shield.
        assertTrue(host.player.hurt(host.player.level().damageSources().fellOutOfWorld(), 1f));
        assertTrue(watch().contains("TRUE DEMON LORD"));
        // Ticks exactly to the end of the shield. For example, with 200 shield ticks and 150
        // already passed, it ticks 50 more.
        host.tick((int) (shieldedFrom + GreatSageCommonConfig.CEREMONY_SHIELD_TICKS.get() - host.player.level().getGameTime()));
        assertTrue(hurts());
    }

    @Test
    void theConfigListsAndTheHighestGainDecideWhatPlaysAndLostFlagsStaySilent() {
        IExistence existence = TensuraStorages.getExistenceFrom(host.player);
        existence.setHeroEgg(false);
        existence.setDemonLordSeed(false);
        existence.setTrueHero(false);
        existence.setTrueDemonLord(false);
        // Clearing flags plays nothing.
        assertEquals(Set.of(), watch());

        List<? extends String> announced = GreatSageCommonConfig.ANNOUNCED_CEREMONIES.get();
        List<? extends String> shielded = GreatSageCommonConfig.SHIELDED_CEREMONIES.get();
        // The list entry still matches despite the spaces and mixed case.
        GreatSageCommonConfig.ANNOUNCED_CEREMONIES.set(List.of(" Demon_Lord_Seed "));
        GreatSageCommonConfig.SHIELDED_CEREMONIES.set(List.of("DEMON_LORD_SEED"));
        existence.setHeroEgg(true);
        // The hero egg is not in the announced list, so nothing plays, and it is not shielded
        // either.
        assertEquals(Set.of(), watch());
        assertTrue(hurts());
        existence.setDemonLordSeed(true);
        assertTrue(watch().contains("DEMON LORD SEED"));
        assertFalse(hurts());
        // The saved lists are put back so the last step uses the defaults.
        GreatSageCommonConfig.ANNOUNCED_CEREMONIES.set(announced);
        GreatSageCommonConfig.SHIELDED_CEREMONIES.set(shielded);

        existence.setTrueHero(true);
        existence.setTrueDemonLord(true);
        Set<String> seen = watch();
        // When both true flags are gained on the same tick, only the higher one plays.
        assertTrue(seen.contains("TRUE DEMON LORD") && !seen.contains("TRUE HERO"), seen.toString());
    }
}
