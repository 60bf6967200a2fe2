/*
 * Tests AnalysisManager rules by calling start, setShare, cancel and tick directly, then reading
 * the results. Slots are read from the player's persistent data under
 * PlayerPersisted/greatsage_analysis, and messages come from the chat and action-bar lines. learn
 * and nodes set up the skills and the unlocked growth nodes. Each test first calls cancel to drop
 * slots left by earlier tests.
 */
package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Rules of AnalysisManager, called directly between host ticks so every step is counted. */
class AnalysisManagerTest extends HostTest {
    static ServerPlayer player() {
        return host.player;
    }

    static List<CompoundTag> slots() {
        // getCompound and getList give empty tags for missing keys, so a player with no analysis
        // gives an empty list.
        ListTag slots = player().getPersistentData().getCompound("PlayerPersisted")
                .getCompound("greatsage_analysis").getList("slots", Tag.TAG_COMPOUND);
        return slots.stream().map(CompoundTag.class::cast).toList();
    }

    static List<Integer> shares() {
        return slots().stream().map(slot -> slot.getInt("share")).toList();
    }

    /** The chat and action bar lines sent to the player since the last call. */
    static String said() {
        // Chat lines come first, then action-bar lines, not in the order they were sent.
        List<Component> lines = new ArrayList<>(player().received);
        lines.addAll(player().receivedOverlay);
        // Clearing both lists makes the next call report only newer lines; with nothing new it
        // returns "".
        player().received.clear();
        player().receivedOverlay.clear();
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /** Learns a skill as Tensura does (it costs its magicules to analyse), optionally at a mastery. */
    static ManasSkillInstance learn(String id, double mastery) {
        var storage = SkillAPI.getSkillsFrom(player());
        storage.learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)));
        // orElseThrow fails the test if learnSkill did not add the skill.
        ManasSkillInstance instance = storage.getSkill(ResourceLocation.parse(id)).orElseThrow();
        instance.setMastery(mastery);
        return instance;
    }

    static void nodes(String... ids) {
        ListTag list = new ListTag();
        for (String id : ids) list.add(StringTag.valueOf(id));
        // The unlocked list is replaced as a whole, not appended to.
        player().getPersistentData().getCompound("PlayerPersisted").getCompound("greatsage_progress").put("unlocked", list);
    }

    @Test
    void startRefusesWhatItMustAndChargesLatentSkillsMore() {
        play("/gamerule sageProgression true", "/greatsage grant tensura:great_sage", "/greatsage grant tensura:poison",
                "/greatsage grant tensura:haki", "/greatsage grant tensura:corrosion");
        AnalysisManager.cancel(player());
        // Output from the setup commands is thrown away so each assertion sees one message.
        said();
        AnalysisManager.start(player(), "tensura:sage");
        assertEquals("You do not have this skill.", said());
        AnalysisManager.start(player(), "tensura:haki");
        // With progression on, an extra skill is refused until its rank node is held.
        assertEquals("Extra skills are locked. Learn their rank in the growth tree.", said());
        // A class factor of 0 makes the skill's class impossible to analyse.
        GreatSageCommonConfig.ANALYSIS_CLASS_FACTORS.set(List.of("common=0"));
        AnalysisManager.start(player(), "tensura:corrosion");
        assertEquals("This skill cannot be analyzed.", said());
        // The key matches despite the capitals and spaces, and the exact time gives total 30.
        GreatSageCommonConfig.ANALYSIS_SKILL_TIMES.set(List.of("TENSURA:POISON = 30")); // an exact time wins
        AnalysisManager.start(player(), "tensura:poison");
        assertEquals(30, slots().get(0).getInt("total"));
        AnalysisManager.start(player(), "tensura:poison");
        assertEquals("This skill is already being analyzed.", said());
        GreatSageCommonConfig.ANALYSIS_CLASS_FACTORS.set(List.of("common=2"));
        AnalysisManager.start(player(), "tensura:corrosion");
        // Corrosion now passes the class check, but with progression on only one slot exists and
        // poison holds it.
        assertEquals("All 1 analysis slots are in use.", said());
        AnalysisManager.cancel(player());

        // a skill not grasped yet (negative mastery): three times the time, 175 % of the cost, paid at the start
        learn("tensura:strength", -1);
        IExistence existence = TensuraStorages.getExistenceFrom(player());
        existence.setMagicule(150);
        AnalysisManager.start(player(), "tensura:strength");
        assertEquals("Not enough magicules: 175 needed.", said());
        assertEquals(150, existence.getMagicule());
        // 150 is below the 175 needed, so nothing is charged and no slot is made.
        assertTrue(slots().isEmpty());
        existence.setMagicule(200);
        AnalysisManager.start(player(), "tensura:strength");
        // 200 - 175 = 25 is left after paying at the start.
        assertEquals(25, existence.getMagicule());
        // The threefold time for a skill not yet grasped: ANALYSIS_TICKS × 2 × 3.
        assertEquals(GreatSageCommonConfig.ANALYSIS_TICKS.get() * 2 * 3, slots().get(0).getInt("total"));
        AnalysisManager.cancel(player());
    }

    @Test
    void sharesAreEvenedThenSetWithinTheBudgetAtTheOthersExpense() {
        // progression off: every node but the capstone is held, so 4 slots and a budget of 150
        play("/gamerule sageProgression false", "/greatsage grant tensura:great_sage");
        AnalysisManager.cancel(player());
        for (String id : List.of("tensura:paralysis", "tensura:farsight", "tensura:sense_heat_source", "tensura:drain")) {
            play("/greatsage grant " + id);
            AnalysisManager.start(player(), id);
        }
        // A budget of 150 over 4 slots is 37.5 each, so the first two get the extra unit: 38, 38,
        // 37, 37.
        assertEquals(List.of(38, 38, 37, 37), shares());
        AnalysisManager.setShare(player(), "tensura:paralysis", 100);
        // The 62 added to paralysis come from the following slots in order. Farsight drops 38 to
        // 0, and the remaining 24 take sense_heat_source from 37 to 13, so drain keeps 37.
        assertEquals(List.of(100, 0, 13, 37), shares());
        AnalysisManager.setShare(player(), "tensura:drain", 500);
        // A share above the budget is clamped to 150, and every other slot drops to 0.
        assertEquals(List.of(0, 0, 0, 150), shares());
        AnalysisManager.setShare(player(), "tensura:nothing", 20);
        // An id with no slot changes nothing.
        assertEquals(List.of(0, 0, 0, 150), shares());
        AnalysisManager.cancel(player(), "tensura:farsight");
        // Cancelling one slot evens the rest again: 150 / 3 = 50.
        assertEquals(List.of(50, 50, 50), shares());
        AnalysisManager.cancel(player());
    }

    @Test
    void slotsProgressByTheirShareThenFailWithARefundOrMaster() {
        play("/gamerule sageProgression true", "/greatsage grant tensura:great_sage");
        nodes("slot_2", "recovery");
        AnalysisManager.cancel(player());
        // Short exact times: 4 ticks for water breathing and 2 for dragon mode.
        GreatSageCommonConfig.ANALYSIS_SKILL_TIMES.set(List.of("tensura:water_breathing=4", "tensura:dragon_mode=2"));
        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(0.0);
        ManasSkillInstance breathing = learn("tensura:water_breathing", 0);
        learn("tensura:dragon_mode", 0);
        IExistence existence = TensuraStorages.getExistenceFrom(player());
        existence.setBaseMagicule(1000);
        existence.setMagicule(100);
        AnalysisManager.start(player(), "tensura:water_breathing"); // intrinsic skills cost 50 magicules
        AnalysisManager.start(player(), "tensura:dragon_mode");
        assertEquals(List.of(50, 50), shares());
        // The two intrinsic skills cost 50 each, using all 100 magicules.
        assertEquals(0, existence.getMagicule());

        AnalysisManager.tick(player());
        AnalysisManager.tick(player()); // half a tick of work per tick each
        assertEquals(0.25, AnalysisManager.progressBySkill(player()).get("tensura:water_breathing"));
        // A share of 50 gives half a tick of work per tick, so after 2 ticks there is 1 tick done:
        // 1/4 = 0.25 and 1/2 = 0.5.
        assertEquals(0.5, AnalysisManager.progressBySkill(player()).get("tensura:dragon_mode"));

        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(1.0);
        AnalysisManager.tick(player());
        AnalysisManager.tick(player());
        // Dragon mode reaches its 2 ticks and fails, and 25 of its 50 magicules come back. Water
        // breathing, at 2 of 4, has not ended and keeps running.
        assertTrue(said().contains("The analysis of Dragon Mode failed. 25 magicules recovered."));
        assertEquals(25, existence.getMagicule());
        // The slot left over takes the whole 100.
        assertEquals(List.of(100), shares());

        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(0.0);
        int xp = SageProgress.xp(player());
        AnalysisManager.tick(player());
        AnalysisManager.tick(player());
        // At share 100 it gains 1 tick per tick, so 2 more ticks bring it from 2 to 4 of 4 and it
        // is mastered.
        assertTrue(breathing.isMastered(player()));
        assertTrue(slots().isEmpty());
        assertEquals(xp + SageProgress.XP_ANALYSIS, SageProgress.xp(player()));
    }
}
