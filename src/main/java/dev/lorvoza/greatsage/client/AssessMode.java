package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.network.AssessAuraPayload;
import dev.lorvoza.greatsage.network.AssessModePayload;
import dev.lorvoza.greatsage.network.AssessRequestPayload;
import dev.lorvoza.greatsage.network.AssessResultPayload;

import it.unimi.dsi.fastutil.ints.Int2DoubleMap;
import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side assessment state: lock onto a mob, hold to fill the scan meter, and the server answers with the
 * assessment.
 *
 * <p>Aura readings ({@link #AURA}) are a cache the server keeps fresh; the actual {@link AssessResultPayload
 * assessment} always comes from the server.</p>
 */
public final class AssessMode {

    /** Default assess reach, used until the server reports one. */
    private static final double SCAN_DISTANCE = 32.0D;

    private static final double MAX_DISTANCE = 64.0D;

    /** Minimum range for picking a target and for keeping a lock on it. */
    private static final double AIM_REACH = 64.0D;

    /** Ticks to wait for the server's answer before giving up on a request (3 s at 20 TPS). */
    private static final int ANSWER_TIMEOUT = 60;

    /** Ticks spent waiting for an answer, so a dropped payload cannot wedge assessment for the whole session. */
    private static int awaitingTicks;

    /** Smooth ramp used for the on-screen scan meter. */
    private static final float SCAN_PER_TICK = 0.014F;

    /** How fast the meter drains while the scan is blocked. */
    private static final float DECAY_PER_TICK = 0.035F;

    private static boolean active;

    /** Whether the game HUD was hidden when assessment opened, so leaving the mode restores it. */
    private static boolean hudWasHidden;

    /** The mob currently being read, or {@code null}. */
    @Nullable
    private static LivingEntity target;

    /**
     * Meter progress from 0 to 1; a request goes out when it reaches 1.
     */
    private static float scan;

    private static boolean holding;

    /** Assess reach as last reported by the server. */
    private static double reach = SCAN_DISTANCE;

    /**
     * While true, no second request is sent and the meter neither decays nor refills past the
     * send.
     */
    private static boolean awaitingResult;

    @Nullable
    private static AssessResultPayload result;
    private static long resultAt;

    /** Empty while scanning, otherwise the reason the scan is blocked ({@code hold} or {@code far}). */
    private static String obstacle = "";

    /** How long the failure glitch lasts. */
    private static final long GLITCH_MS = 900L;

    /** {@link Util#getMillis()} time until which the failure glitch plays. */
    private static long glitchUntil;

    /** The player's own Ep, as last reported by the server. */
    private static double viewerEp;

    private AssessMode() {
    }

    public static boolean active() {
        return active;
    }

    public static void toggle() {
        if (active) {
            close();
        } else {
            open();
        }
    }

    /** Enters assessment mode: hides the HUD and tells the server. */
    private static void open() {
        active = true;
        clearTarget();
        Minecraft mc = Minecraft.getInstance();
        // Captured before hiding, so closing restores the player's own setting rather than forcing
        // the HUD on.
        hudWasHidden = mc.options.hideGui;
        mc.options.hideGui = true;
        PacketDistributor.sendToServer(new AssessModePayload(true));
        SageDialogue.say("voice.kaiseki_kantei");
    }

    /** Whether the failure glitch is still playing. */
    public static boolean glitching() {
        return Util.getMillis() < glitchUntil;
    }

    /** 1 at the moment it breaks, falling to 0 as it comes back — so a surface can damp its corruption out. */
    public static float glitch() {
        long left = glitchUntil - Util.getMillis();
        // Example: 450 ms left of 900 gives 0.5.
        return left <= 0L ? 0.0F : left / (float) GLITCH_MS;
    }

    public static void close() {
        close(false);
    }

    /** Leaves assessment mode and restores the HUD; the closing line is skipped when {@code silently}. */
    private static void close(boolean silently) {
        // The guard keeps the HUD from being restored twice and the off payload from being sent
        // twice.
        if (!active) {
            return;
        }
        active = false;
        clearTarget();
        Minecraft.getInstance().options.hideGui = hudWasHidden;
        PacketDistributor.sendToServer(new AssessModePayload(false));
        if (!silently) {
            SageDialogue.say("voice.kaiseki_shuuryou");
        }
    }

    /** Full reset: forget cached auras, the reported reach, and any mode left open. */
    public static void reset() {
        // The HUD is restored only if the mode was open, because hudWasHidden is stale otherwise.
        // No payload is sent here.
        if (active) {
            Minecraft.getInstance().options.hideGui = hudWasHidden;
        }
        active = false;
        clearTarget();
        AURA.clear();
        viewerEp = 0.0D;
        reach = SCAN_DISTANCE;
    }

    private static void clearTarget() {
        target = null;
        scan = 0.0F;
        holding = false;
        awaitingResult = false;
        result = null;
        obstacle = "";
    }

    // -- Input --------------------------------------------------------------------------------------------------

    /** Starts holding; locks onto the aimed mob unless a live target is still being scanned. */
    public static void press() {
        if (!active) {
            return;
        }
        holding = true;

        // Keeps the current lock while a live target is mid-scan; otherwise pressing re-aims.
        if (target != null && target.isAlive() && result == null && !awaitingResult) {
            return;
        }
        LivingEntity mob = aimedAt();
        if (mob == null) {
            return;
        }
        lock(mob);
    }

    private static void lock(LivingEntity mob) {
        target = mob;
        scan = 0.0F;
        result = null;
        awaitingResult = false;
        awaitingTicks = 0;
        obstacle = "";

        // A mob far stronger than the player is requested at once instead of being scanned.
        double targetEp = epOf(mob.getId());
        double mine = playerEp();
        // epOf returns -1 when there is no reading, and then this is skipped. With ratio 2 and own
        // Ep 100, a target above 200 is requested without scanning.
        if (targetEp >= 0.0D && mine > 0.0D && targetEp > mine * GreatSageCommonConfig.ASSESS_EP_RATIO.get()) {
            awaitingResult = true;
            PacketDistributor.sendToServer(new AssessRequestPayload(mob.getId()));
            return;
        }
        SageDialogue.say("voice.taishou_kakunin");
    }

    public static void release() {
        holding = false;
    }

    // -- Aiming -------------------------------------------------------------------------------------------------

    /**
     * The nearest living, pickable mob whose slightly inflated bounding box the view ray hits before any block,
     * within {@link #AIM_REACH} or the current reach, whichever is larger.
     */
    @Nullable
    private static LivingEntity aimedAt() {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (camera == null) {
            return null;
        }

        double distance = Math.max(AIM_REACH, reach);

        HitResult block = camera.pick(distance, 0.0F, false);
        Entity hit = null;
        double nearest = Double.MAX_VALUE;
        // Squared distance to the first block hit; mobs farther than this are behind a block.
        double bound = block == null
                ? distance * distance
                : block.getLocation().distanceToSqr(camera.getEyePosition());

        Vec3 look = camera.getViewVector(1.0F);
        Vec3 eye = camera.getEyePosition();
        // End of the view ray.
        Vec3 end = eye.add(look.scale(distance));

        // The sweep box is padded so mobs whose boxes poke into the ray's path are found.
        AABB sweep = camera.getBoundingBox().expandTowards(look.scale(distance)).inflate(1.0D);
        for (Entity entity : mc.level.getEntities(camera, sweep, e -> e instanceof LivingEntity && e.isPickable())) {
            // The 0.35 padding makes near-misses still count as aiming at the mob.
            Optional<Vec3> at = entity.getBoundingBox().inflate(0.35D).clip(eye, end);
            if (at.isEmpty()) {
                continue;
            }
            double range = eye.distanceToSqr(at.get());
            if (range < nearest && range <= bound) {
                nearest = range;
                hit = entity;
            }
        }

        return hit instanceof LivingEntity living ? living : null;
    }

    // -- Per-tick (client) --------------------------------------------------------------------------------------

    public static void tick() {
        if (!active) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            // Without a player, the mode cannot continue, so all state is dropped.
            reset();
            return;
        }

        if (target == null) {
            return;
        }
        // A dead or out-of-range target drops the lock.
        if (!target.isAlive() || player.distanceTo(target) > Math.max(AIM_REACH, reach + 8.0D)) {
            clearTarget();
            return;
        }
        // Once a result is in, the meter and obstacle stay frozen.
        if (result != null) {
            return;
        }

        if (!awaitingResult) {
            awaitingTicks = 0;
        } else if (++awaitingTicks > ANSWER_TIMEOUT) {
            awaitingResult = false;
            awaitingTicks = 0;
            scan = 0.0F;
        }

        double distance = player.distanceTo(target);
        if (!holding) {
            obstacle = "hold";
        } else if (distance > reach) {
            obstacle = "far";
        } else {
            obstacle = "";
        }

        if (obstacle.isEmpty() && !awaitingResult) {
            // The scanning line plays only when the meter starts from empty.
            if (scan <= 0.0F) {
                SageDialogue.say("voice.kaiseki_chuu");
            }
            scan = Math.min(1.0F, scan + SCAN_PER_TICK);
            // One request per full meter; awaitingResult blocks repeats.
            if (scan >= 1.0F && !awaitingResult) {
                awaitingResult = true;
                PacketDistributor.sendToServer(new AssessRequestPayload(target.getId()));
            }
        } else if (!awaitingResult) {
            scan = Math.max(0.0F, scan - DECAY_PER_TICK);
        }
    }

    // -- Result plumbing ----------------------------------------------------------------------------------------

    /** Server's answer to the in-flight assessment request. */
    public static void accept(AssessResultPayload payload) {
        // An answer that arrives after the lock was dropped, or the mode closed, is for no one.
        if (!awaitingResult) {
            return;
        }
        awaitingResult = false;
        // A failure starts the glitch and leaves the mode without the closing line, since the
        // failure line has already played.
        if (payload.failed()) {
            SageDialogue.say("voice.kaiseki_shippai");
            glitchUntil = Util.getMillis() + GLITCH_MS;
            close(true);
            return;
        }

        result = payload;
        resultAt = Util.getMillis();
        // Only successful results are archived.
        SageArchive.record(payload);
        SageDialogue.say("voice.taishou_kanryou");

        if (dangerous(payload.ep())) {
            SageDialogue.queue("voice.seizon_kakuritsu");
        }
    }

    /**
     * Whether a reading is a warning: the target's Ep exceeds the player's own Ep times the configured warning
     * ratio.
     */
    public static boolean dangerous(double targetEp) {
        double mine = playerEp();
        // A player with no reported Ep never gets the warning.
        return mine > 0.0D && targetEp > mine * GreatSageConfig.ASSESS_WARN_RATIO.get();
    }

    // -- Aura cache ---------------------------------------------------------------------------------------------

    private static final Int2DoubleMap AURA = new Int2DoubleOpenHashMap();

    /** Aura snapshot from the server: the viewer's Ep, the assess reach, and per-entity Ep readings. */
    public static void accept(AssessAuraPayload payload) {
        viewerEp = payload.viewerEp();
        // A non-positive reach falls back to the default 32.
        reach = payload.reach() > 0.0D ? payload.reach() : SCAN_DISTANCE;
        // Each snapshot replaces the last, so entities left out read -1 afterwards.
        AURA.clear();
        // Ids and Eps pair up by index; extra entries in the longer list are ignored.
        for (int i = 0; i < payload.ids().size() && i < payload.eps().size(); i++) {
            AURA.put(payload.ids().get(i).intValue(), payload.eps().get(i).doubleValue());
        }
    }

    public static double playerEp() {
        return viewerEp;
    }

    /** Cached reading for {@code entityId}, or {@code -1.0} if that entity is not aura-bearing. */
    public static double epOf(int entityId) {
        return AURA.containsKey(entityId) ? AURA.get(entityId) : -1.0D;
    }

    // -- Accessors ----------------------------------------------------------------------------------------------

    @Nullable
    public static LivingEntity target() {
        return target;
    }

    public static float scan() {
        return scan;
    }

    public static boolean holding() {
        return holding;
    }

    /** Why the scan is blocked, or {@code ""} while it is not. */
    public static String obstacle() {
        return obstacle;
    }

    @Nullable
    public static AssessResultPayload result() {
        return result;
    }

    /** {@link net.minecraft.Util#getMillis()} stamp for reveal animation. */
    public static long resultAt() {
        return resultAt;
    }

    /** The current assess reach. */
    public static double scanDistance() {
        return reach;
    }
}
