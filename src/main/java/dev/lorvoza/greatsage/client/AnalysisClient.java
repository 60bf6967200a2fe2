package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.network.AnalysisSlotsPayload;
import dev.lorvoza.greatsage.network.AnalyzeRequestPayload;
import dev.lorvoza.greatsage.network.SlotSharePayload;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client half of parallel analysis.
 *
 * <p>Several skills can be under analysis at once, sharing a resource budget the player distributes
 * between them. Every slot counts down to its own completion.
 *
 * <p>Countdowns are interpolated between packets, so they tick down smoothly rather than in
 * twenty-per-second steps.
 */
public final class AnalysisClient {
    /** Caps how many ticks the countdown is interpolated past the last packet. */
    private static final float MAX_DRIFT_TICKS = 24.0F;

    /** One running analysis. */
    public record Slot(ResourceLocation id, int ticksLeft, int ticksTotal, int share) {
    }

    /** Running analyses, in the order the server sent them. */
    private static final List<Slot> SLOTS = new ArrayList<>();
    /** How many the player may run at once. */
    private static int maxSlots = 1;
    /** The resource budget shared by the slots. */
    private static int budget = 100;
    /** The chance the next start succeeds, which the client cannot work out for itself. */
    private static int success = 100;
    /**
     * Wall-clock time of the last packet, the base for interpolating the countdowns.
     */
    private static long receivedAt;

    private AnalysisClient() {
    }

    public static void accept(AnalysisSlotsPayload payload) {
        // Every packet replaces the whole list; entries whose id does not parse are dropped while
        // the others keep their order.
        SLOTS.clear();
        for (int i = 0; i < payload.skillIds().size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(payload.skillIds().get(i));
            if (id == null) {
                continue;
            }
            SLOTS.add(new Slot(id, payload.ticksLeft().get(i), payload.ticksTotal().get(i), payload.shares().get(i)));
        }
        // Budget and slot count are held at 1 or more, so the divisions elsewhere never see zero.
        maxSlots = Math.max(1, payload.maxSlots());
        budget = Math.max(1, payload.budget());
        success = Math.max(0, Math.min(100, payload.success()));
        receivedAt = Util.getMillis();

        // A completed analysis is announced unless the sage menu is open; otherwise the voice line plays.
        if (!payload.completed().isEmpty()) {
            ResourceLocation skill = ResourceLocation.tryParse(payload.completed());
            // Announcing returns early, so the voice line in the same packet is not played.
            if (skill != null && !(Minecraft.getInstance().screen instanceof SageMenuScreen)) {
                AnnouncementManager.startAnalysis(new Announcement.Analysis(skill, nameOf(skill)));
                return;
            }
        }
        if (!payload.voiceKey().isEmpty()) {
            SageDialogue.say(payload.voiceKey());
        }
    }

    /** A skill's localized name, falling back to its path when the player does not have it. */
    public static Component nameOf(ResourceLocation id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return Component.literal(id.getPath());
        }
        return SkillAPI.getSkillsFrom(minecraft.player).getSkill(id)
                .map(instance -> {
                    ManasSkill skill = instance.getSkill();
                    return skill instanceof Skill typed ? typed.getName() : Component.literal(id.getPath());
                })
                .orElse(Component.literal(id.getPath()));
    }

    /** Forget everything and return to the defaults. */
    public static void clear() {
        SLOTS.clear();
        maxSlots = 1;
        budget = 100;
        success = 100;
    }

    public static List<Slot> slots() {
        // The live list is returned, and the next packet's accept overwrites it in place.
        return SLOTS;
    }

    public static int maxSlots() {
        return maxSlots;
    }

    public static int budget() {
        return budget;
    }

    public static int success() {
        return success;
    }

    /** Whether every slot is filled. */
    public static boolean full() {
        return SLOTS.size() >= maxSlots;
    }

    /** The first running analysis, or null when none is running. */
    @Nullable
    public static ResourceLocation skill() {
        return SLOTS.isEmpty() ? null : SLOTS.get(0).id();
    }

    public static boolean running() {
        return !SLOTS.isEmpty();
    }

    /** Whether this particular skill is among those being analysed. */
    public static boolean analysing(ResourceLocation skill) {
        for (Slot slot : SLOTS) {
            if (slot.id().equals(skill)) {
                return true;
            }
        }
        return false;
    }

    /** The first slot's progress. */
    public static float progress() {
        return SLOTS.isEmpty() ? 0.0F : progress(SLOTS.get(0));
    }

    /** Progress of one slot, from its real rate and the frames between packets. 1 means done. */
    public static float progress(Slot slot) {
        // A total of zero or less reports no progress instead of dividing by zero.
        if (slot.ticksTotal() <= 0) {
            return 0.0F;
        }
        float left = Math.max(0.0F, slot.ticksLeft() - drift(slot));
        return Math.min(1.0F, 1.0F - left / slot.ticksTotal());
    }

    /** The first slot's remaining seconds. */
    public static int secondsLeft() {
        return SLOTS.isEmpty() ? 0 : secondsLeft(SLOTS.get(0));
    }

    /**
     * Remaining seconds at the server's rate of share * 100 / 10000 ticks per tick. Zero resources on a
     * slot means its analysis is paused, reported as {@link Integer#MAX_VALUE}.
     */
    public static int secondsLeft(Slot slot) {
        // Share times 100, as the server adds it each tick, so a share of 100 gives 10000, one
        // tick of progress per tick.
        int rate = slot.share() * 100;
        if (rate <= 0) {
            return Integer.MAX_VALUE;
        }
        float left = Math.max(0.0F, slot.ticksLeft() - drift(slot));
        // Divides ticks by the rate to get game ticks, then by 20 ticks per second; e.g. 400 ticks
        // left at rate 5000 gives 800 ticks, 40 s.
        return Math.max(0, Math.round(left * 10_000.0F / rate / 20.0F));
    }

    private static float drift(Slot slot) {
        // 50 ms per tick, capped so a missing packet cannot run the countdown far ahead.
        float elapsed = Math.min(MAX_DRIFT_TICKS, (Util.getMillis() - receivedAt) / 50.0F);
        return elapsed * (slot.share() * 100) / 10_000.0F;
    }

    /** True when an analysis is running but no packet has arrived recently. */
    public static boolean stalled() {
        // Stalled once more than 1.2 seconds pass without a packet while anything is running.
        return running() && Util.getMillis() - receivedAt > 1200.0F;
    }

    /** Ask the server to start analysing a skill. */
    public static void request(ResourceLocation skill) {
        PacketDistributor.sendToServer(new AnalyzeRequestPayload(skill.toString(), false));
    }

    /** Cancel without naming a slot. */
    public static void requestCancel() {
        // An empty id with the cancel flag leaves the choice of slot to the server.
        PacketDistributor.sendToServer(new AnalyzeRequestPayload("", true));
    }

    /** Cancel one slot. */
    public static void requestCancel(ResourceLocation skill) {
        PacketDistributor.sendToServer(new AnalyzeRequestPayload(skill.toString(), true));
    }

    /** Ask the server to give one slot the given share of the budget. */
    public static void setShare(ResourceLocation skill, int share) {
        PacketDistributor.sendToServer(new SlotSharePayload(skill.toString(), share));
    }
}
