/*
 * One test aims assess mode at a zombie summoned five blocks ahead. A full held scan shows the
 * zombie's EP and health, saves it to the archive and awards species XP. After the zombie is made
 * far stronger than the player, a short scan fails at once, ends assess mode and leaves the player
 * confused.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.server.SageProgress;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class AssessModeTest extends HostTest {
    @Test
    void holdingScanReadsTheAimedCreatureAndATooStrongOneFails() throws Exception {
        // Dev stands at the spawn looking along yaw 0, +z: the zombie stands five blocks ahead.
        play("/greatsage grant tensura:great_sage", "/summon minecraft:zombie ~ ~ ~5", "key assess", "tick 2");
        // The zombie is taken from the server world, and its max EP must match what the client's
        // assess mode holds for the same entity id.
        LivingEntity zombie = (LivingEntity) host.server.overworld().getAllEntities().stream()
                .filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        double ep = EnergyHelper.getMaxEP(zombie);
        assertTrue(host.frame().contains("Assessment Mode"), host.frame().toString());
        assertEquals(ep, AssessMode.epOf(zombie.getId()));
        int xp = SageProgress.xp(host.player);

        // Holding scan for 80 ticks completes the scan.
        play("hold scan 80");
        List<String> frame = host.frame();
        // EP is shown in thousands with one decimal, for example 1234 EP as "1.2k". Locale.ROOT
        // keeps the decimal point a dot.
        assertTrue(frame.containsAll(List.of("Assessment complete", "EP", String.format(Locale.ROOT, "%.1fk", ep / 1000),
                "Max health", "20")), frame.toString());
        String archive = Files.readString(host.server.getWorldPath(LevelResource.ROOT).resolve("greatsage-observations.json"));
        assertTrue(archive.contains("\"entityType\": \"minecraft:zombie\""), archive);
        // Assessing a species for the first time adds exactly XP_SPECIES.
        assertEquals(xp + SageProgress.XP_SPECIES, SageProgress.xp(host.player));

        // Twenty times the player's EP is beyond the configured ratio of ten: the scan fails at once.
        TensuraStorages.getExistenceFrom(zombie).setBaseMagicule(20 * EnergyHelper.getMaxEP(host.player));
        // Ten ticks let the stronger zombie's state settle, and two ticks of holding are then
        // enough for the scan to fail.
        play("tick 10", "hold scan 2");
        assertFalse(AssessMode.active());
        assertFalse(host.frame().contains("Assessment Mode"), host.frame().toString());
        // The failed scan leaves confusion at amplifier 3.
        assertEquals(3, host.player.getEffect(MobEffects.CONFUSION).getAmplifier());
    }
}
