/*
 * Checks that a skill learned during the join grace window goes unannounced and silent, while one
 * learned after it is announced by name with the open and skill sounds. learn() gives the host
 * player a Tensura skill by its registry path.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class SkillUnlockListenerTest extends HostTest {
    private static void learn(String path) {
        SkillHelper.learnSkill(host.player, new TensuraSkillInstance(
                SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", path))));
    }


    @Test
    void aSkillLearnedAfterTheJoinGraceIsAnnouncedOnTheClient() {
        learn("poison_resistance");
        // The first skill must land inside the grace window, or its silence below would prove
        // nothing.
        assertTrue(host.player.tickCount < GreatSageCommonConfig.JOIN_GRACE_TICKS.get());
        // Watching for the whole grace length also carries the player past it before the second
        // skill is learned.
        Set<String> during = watch(GreatSageCommonConfig.JOIN_GRACE_TICKS.get());
        assertFalse(during.contains("Poison Resistance"), during.toString());
        assertEquals(List.of(), host.takeSounds());

        learn("drain");
        assertTrue(watch(60).contains("Drain"));
        assertTrue(host.takeSounds().containsAll(List.of("greatsage:sfx.open", "greatsage:sfx.skill")));
    }
}
