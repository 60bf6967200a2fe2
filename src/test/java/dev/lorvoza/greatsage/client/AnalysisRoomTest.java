/*
 * One test drives the Analyze room through the menu to start, cancel, finish and then fail the
 * analysis of a common skill. At each stage it checks the server's set of analysed skills, the
 * client's view of the running slot, whether the skill can be activated, and the drawn text.
 * Config values are set first so that a run ends in a known time and with a known outcome.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.server.AnalysisManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class AnalysisRoomTest extends MenuTest {
    static final ResourceLocation POISON = ResourceLocation.parse("tensura:poison");
    static final ResourceLocation CORROSION = ResourceLocation.parse("tensura:corrosion");

    @Test
    void analysingASkillRunsAServerSlotThatMastersOrFailsIt() {
        GreatSageCommonConfig.ANALYSIS_TICKS.set(20); // common skills: factor 2, so 40 ticks
        // With a fail chance of 0, a run left to finish always masters its skill.
        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(0.0);
        play("/greatsage grant tensura:great_sage", "/greatsage grant tensura:poison", "/greatsage grant tensura:corrosion");
        SkillStorage skills = SkillAPI.getSkillsFrom(host.player);
        openMenu();
        enter(ANALYZE);
        // "COMMON  2" counts poison and corrosion, the two granted common skills not yet analysed.
        assertTrue(frame().contains("UNIQUE | COMMON  2"), frame());

        // start, then cancel from the resources room the gauge leads to
        clickGraph("common");
        clickGraph("tensura:poison");
        assertTrue(frame().contains("Analyze Poison?") && frame().contains("| Yes | No"), frame());
        confirm(true);
        // Two ticks let the confirmation reach the server and the slot state come back.
        play("tick 2");
        assertEquals(Set.of("tensura:poison"), AnalysisManager.analysedSkills(host.player));
        assertTrue(AnalysisClient.analysing(POISON));
        assertFalse(skills.activateSkill(POISON, 0, 0), "a skill under analysis cannot be activated");
        clickIcon("gaugeBox");
        // The gauge opens the resources room, where the first board entry's cancel button stops
        // the run.
        clickBoard(0, "cancel");
        play("tick 1");
        assertTrue(AnalysisManager.analysedSkills(host.player).isEmpty());
        assertFalse(AnalysisClient.running());

        // analysed to the end: mastered, and the room counts one skill less to analyse
        clickSage();
        enter(ANALYZE);
        clickGraph("common");
        clickGraph("tensura:poison");
        confirm(true);
        // 45 ticks cover the 40-tick common run plus the round trips.
        play("tick 45");
        ManasSkillInstance poison = skills.getSkill(POISON).orElseThrow();
        assertTrue(poison.isMastered(host.player));
        assertFalse(AnalysisClient.running());
        assertTrue(frame().contains("COMMON  1"), frame());
        // Once mastered and out of analysis, poison activates again.
        assertTrue(skills.activateSkill(POISON, 0, 0));

        // a failed analysis leaves the skill unmastered
        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(1.0);
        clickGraph("common");
        clickGraph("tensura:corrosion");
        confirm(true);
        play("tick 45");
        assertFalse(skills.getSkill(CORROSION).orElseThrow().isMastered(host.player));
        assertTrue(printed().contains("The analysis of Corrosion failed."));
        assertFalse(AnalysisClient.running());
        // The count stays at 1 because the failed corrosion is still counted as a skill left to
        // analyse.
        assertTrue(frame().contains("COMMON  1"), frame());
    }
}
