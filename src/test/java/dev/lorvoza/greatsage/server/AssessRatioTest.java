package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.AssessMode;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class AssessRatioTest extends HostTest {
    /**
     * EP is base magicules plus base aura, so setting magicules to ep minus the aura gives exactly
     * ep.
     */
    private static void setEp(LivingEntity entity, double ep) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setBaseMagicule(ep - existence.getBaseAura());
    }

    /**
     * Removes the effect after reading it, so the next read sees only a freshly applied one. A
     * value of -1 means no nausea.
     */
    private static int confusion() {
        var effect = host.player.getEffect(MobEffects.CONFUSION);
        host.player.removeEffect(MobEffects.CONFUSION);
        return effect == null ? -1 : effect.getAmplifier();
    }

    /** The server reads the target as for the client's request in flight: the client takes only such an answer. */
    private static void assess(LivingEntity target) {
        try {
            var awaiting = AssessMode.class.getDeclaredField("awaitingResult");
            awaiting.setAccessible(true);
            awaiting.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AssessService.assess(host.player, target.getId());
    }

    @Test
    void epRatiosDecideReadableDangerousAndNauseating() {
        play("/greatsage grant tensura:great_sage", "/summon minecraft:zombie ~ ~ ~5", "tick 1");
        LivingEntity zombie = (LivingEntity) host.server.overworld().getAllEntities().stream()
                .filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        double mine = EnergyHelper.getMaxEP(host.player);

        // assessEpRatio 10: a target at ten times the player's EP is still read, above it the read fails.
        setEp(zombie, 10 * mine);
        assess(zombie);
        play("tick 1");
        assertEquals(10 * mine, AssessMode.result().ep());
        // A target at exactly ten times the player's EP is read in full, and the viewer gets no
        // nausea.
        assertEquals(-1, confusion());
        setEp(zombie, 10 * mine + 1);
        assess(zombie);
        play("tick 1");
        // One point past the ratio, the reading glitches and nausea is applied at amplifier 3.
        assertTrue(AssessMode.glitching());
        assertEquals(3, confusion());

        // The aura feed reports the player's EP; assessWarnRatio 5 flags a reading as dangerous.
        setEp(zombie, 8 * mine - 1);
        // The target is set just below eight times the player's EP, so switching the feed on
        // applies no nausea yet.
        AssessTracker.setActive(host.player, true);
        play("tick 1");
        assertEquals(mine, AssessMode.playerEp());
        assertFalse(AssessMode.dangerous(5 * mine));
        assertTrue(AssessMode.dangerous(5 * mine + 1));
        // assessNauseaRatio 8: from eight times the player's EP the viewer is sick, harder past four times that.
        assertEquals(-1, confusion());
        // At exactly eight times, nausea starts at amplifier 2.
        setEp(zombie, 8 * mine);
        AssessTracker.refresh(host.player);
        assertEquals(2, confusion());
        // 33 is past 4 × 8 = 32, so the amplifier rises to 3.
        setEp(zombie, 33 * mine);
        AssessTracker.refresh(host.player);
        assertEquals(3, confusion());
    }
}
