/*
 * Tests SageProgress, the Great Sage's growth tree: the XP curve and level cap, XP credit from new
 * species, skills and finished analyses, and buying nodes with level points. Each test sets up the
 * shared host player with play commands and by writing the progress compound directly. It then
 * reads the results back through SageProgress. Where a said() result is ignored, the call is there
 * so the next said() compares only the reply that follows.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.SageNode;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SageProgressTest extends HostTest {
    static ServerPlayer player() {
        return host.player;
    }

    /**
     * Progress is kept under PlayerPersisted, greatsage_progress in the persistent data, with xp
     * as an int and unlocked as a list of node ids.
     */
    static CompoundTag progress() {
        return player().getPersistentData().getCompound("PlayerPersisted").getCompound("greatsage_progress");
    }

    @Test
    void levelsFollowTheCurveUpToACapThatPaysForEveryNode() {
        // Levels 0 and 1 need no XP, and each later step costs 50 more than the last: 200, 250,
        // 300.
        assertEquals(List.of(0, 0, 200, 450, 750), List.of(SageProgress.xpForLevel(0), SageProgress.xpForLevel(1),
                SageProgress.xpForLevel(2), SageProgress.xpForLevel(3), SageProgress.xpForLevel(4)));
        assertEquals(2, SageProgress.level(449));
        assertEquals(3, SageProgress.level(450));
        assertEquals(SageProgress.MAX_LEVEL, SageProgress.level(Integer.MAX_VALUE / 2));
        // The cap must reach every payable node, and the points it gives must cover the cost of
        // all payable nodes together.
        int cost = 0;
        for (SageNode node : SageNode.values()) {
            if (node.payable()) {
                cost += node.cost();
                assertTrue(node.minLevel() <= SageProgress.MAX_LEVEL, node.name());
            }
        }
        assertTrue(SageProgress.MAX_LEVEL * SageProgress.POINTS_PER_LEVEL >= cost);
    }

    @Test
    void xpIsCreditedOncePerSpeciesAndSkillAndOnlyToACarrier() {
        play("/gamerule sageProgression true");
        // The skill is removed first so the first sighting is made without a carrier.
        SkillAPI.getSkillsFrom(player()).forgetSkill(GreatSageGameRules.GREAT_SAGE);
        int before = SageProgress.xp(player());
        SageProgress.sawSpecies(player(), "minecraft:cow");
        assertEquals(before, SageProgress.xp(player()), "no XP without the Great Sage");
        play("/greatsage grant tensura:great_sage");
        before = SageProgress.xp(player());
        SageProgress.sawSpecies(player(), "minecraft:pig");
        // Ids are compared ignoring case, so Minecraft:Pig repeats minecraft:pig and earns
        // nothing, and TENSURA:HAKI likewise; the empty skill id earns nothing either.
        SageProgress.sawSpecies(player(), "Minecraft:Pig");
        SageProgress.sawSkills(player(), List.of("tensura:haki", "TENSURA:HAKI", "", "tensura:coercion"));
        SageProgress.analysisFinished(player());
        // Pig 25, two distinct skills at 10 each and one finished analysis at 50 add 95.
        assertEquals(before + 25 + 2 * 10 + 50, SageProgress.xp(player()));
    }

    @Test
    void unlockChecksLevelThenRequirementsThenPoints() {
        play("/gamerule sageProgression true", "/greatsage grant tensura:great_sage");
        // The 48 points minus the 38 spent on the three slots leave the 10 checked below.
        progress().putInt("xp", SageProgress.xpForLevel(12)); // 48 points
        ListTag held = new ListTag();
        for (String id : List.of("slot_2", "slot_3", "slot_4")) held.add(StringTag.valueOf(id)); // 38 spent
        progress().put("unlocked", held);
        assertEquals(10, SageProgress.points(player()));
        AnalysisManagerTest.said();

        // The level check comes first, so reach_2 is refused on level alone.
        SageProgress.unlock(player(), "reach_2");
        assertEquals("Requires level 22.", AnalysisManagerTest.said());
        SageProgress.unlock(player(), "ceiling_1");
        assertEquals("Requires Reach I.", AnalysisManagerTest.said());
        // Upper-case ids are accepted, as the unlocked set below shows reach_1.
        SageProgress.unlock(player(), "REACH_1");
        SageProgress.unlock(player(), "ceiling_1");
        assertEquals(0, SageProgress.points(player()));
        SageProgress.unlock(player(), "stomach_1");
        assertEquals("Not enough points: 6 needed.", AnalysisManagerTest.said());
        assertEquals(Set.of("slot_2", "slot_3", "slot_4", "reach_1", "ceiling_1"), SageProgress.unlocked(player()));
        assertEquals(4, SageProgress.slots(player()));
        assertEquals(1.25, SageProgress.reachFactor(player()));

        // with the progression rule off every node but the capstone counts as held, and nothing is bought
        play("/gamerule sageProgression false");
        AnalysisManagerTest.said();
        assertTrue(SageProgress.has(player(), SageNode.PRECISION_5));
        assertFalse(SageProgress.has(player(), SageNode.CAPSTONE));
        assertEquals(150, SageProgress.budget(player()));
        SageProgress.unlock(player(), "stomach_1");
        assertEquals("The growth tree is disabled in this world.", AnalysisManagerTest.said());
        assertFalse(SageProgress.unlocked(player()).contains("stomach_1"));
    }
}
