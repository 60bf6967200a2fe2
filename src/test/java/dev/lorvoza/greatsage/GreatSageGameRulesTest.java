/*
 * Checks that the four Great Sage game rules, when changed by typed /gamerule commands, reach the
 * client's copy and change what the client does. All tests in the class share one world, so each
 * test sets any rule it changed back to its default before returning, and the next test starts
 * from the defaults.
 */
package dev.lorvoza.greatsage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.client.AnalysisClient;
import dev.lorvoza.greatsage.client.GreatSageRules;
import dev.lorvoza.greatsage.client.SageProgressClient;
import dev.lorvoza.greatsage.network.TreeRequestPayload;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GreatSageGameRulesTest extends HostTest {
    /**
     * Gives the client-side values in a fixed order: needGreatSage, progression, tools,
     * reincarnation. The expected lists below line up with these four, and the third entry follows
     * the sageInterface rule.
     */
    private static List<Boolean> clientRules() {
        return List.of(GreatSageRules.needGreatSage(), GreatSageRules.progression(), GreatSageRules.tools(),
                GreatSageRules.reincarnation());
    }


    @Test
    void theRulesReachTheClientWithinATick() {
        assertTrue(GreatSageRules.arrived());
        // These are the defaults: only needGreatSage starts off.
        assertEquals(List.of(false, true, true, true), clientRules());
        play("/gamerule sageReincarnation false");
        assertEquals(List.of(false, true, true, false), clientRules());
        // Three commands run in one call, and the check after them expects all three to have
        // arrived.
        play("/gamerule needGreatSage true", "/gamerule sageProgression false", "/gamerule sageInterface false");
        assertEquals(List.of(true, false, false, false), clientRules());

        play("/gamerule needGreatSage false", "/gamerule sageProgression true", "/gamerule sageInterface true",
                "/gamerule sageReincarnation true");
        assertEquals(List.of(false, true, true, true), clientRules());
    }

    @Test
    void needGreatSageSilencesAnnouncementsForPlayersWithoutIt() {
        // With Great Sage forgotten and the rule on, the Predator preview must not be drawn in any
        // of the next 40 ticks; once the skill is learned again, the Drain preview must be drawn.
        SkillAPI.getSkillsFrom(host.player).forgetSkill(GreatSageGameRules.GREAT_SAGE);
        play("/gamerule needGreatSage true", "/greatsage preview predator");
        assertFalse(watch(40).contains("Predator"));
        SkillAPI.getSkillsFrom(host.player).learnSkill(SkillAPI.getSkillRegistry().get(GreatSageGameRules.GREAT_SAGE));
        play("/greatsage preview drain");
        assertTrue(watch(40).contains("Drain"));
        play("/gamerule needGreatSage false");
    }

    @Test
    void sageProgressionOffFreezesTheTreeAndHoldsItsNodes() {
        play("/gamerule sageProgression false");
        // With progression off, the client reports the rank-resistance node as held and the
        // capstone as not held, with 4 analysis slots and a budget of 150.
        assertTrue(SageProgressClient.has(SageNode.RANK_RESISTANCE) && !SageProgressClient.has(SageNode.CAPSTONE));
        assertEquals(List.of(4, 150), List.of(AnalysisClient.maxSlots(), AnalysisClient.budget()));
        // A tree request is still sent. Two ticks let it reach the server, and the chat reply
        // shows the server refused it.
        PacketDistributor.sendToServer(new TreeRequestPayload("rank_resistance"));
        host.tick(2);
        assertTrue(printed().contains("] The growth tree is disabled in this world."));
        play("/gamerule sageProgression true");
        // With progression back on, the held node is gone again.
        assertFalse(SageProgressClient.has(SageNode.RANK_RESISTANCE));
    }
}
