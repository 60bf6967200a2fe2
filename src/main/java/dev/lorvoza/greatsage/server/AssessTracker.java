package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.AssessAuraPayload;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The live aura feed for an open Assess panel. Every {@value #PERIOD_TICKS} ticks it re-reads the EP of
 * the creatures around its viewer and pushes the batch back.
 *
 * <p>Each pass also applies nausea when the strongest creature found outclasses the viewer.
 */
@EventBusSubscriber(modid = "greatsage")
public final class AssessTracker {

    /**
     * Ten ticks is half a second at the normal twenty ticks per second, so the client sees at most
     * two pushes a second.
     */
    private static final int PERIOD_TICKS = 10;
    /** Minimum scan radius, whatever the player's reach. */
    private static final double RANGE = 64.0D;
    /** Most auras sent per push; the strongest are kept. */
    private static final int MAX_AURAS = 48;

    /**
     * Keyed by UUID rather than the player object so a respawned ServerPlayer keeps its feed;
     * entries leave only on disarm or logout.
     */
    private static final Set<UUID> WATCHING = new HashSet<>();

    private AssessTracker() {
    }

    /**
     * Arms or disarms the live feed. Arming needs the player to hold Tools Mode.
     */
    public static void setActive(ServerPlayer player, boolean active) {
        // A refused arm is silent and leaves any existing entry untouched.
        if (active && !GreatSageGameRules.tools(player)) {
            return;
        }
        if (active) {
            WATCHING.add(player.getUUID());
            // Pushes at once so the panel fills without waiting up to a full period.
            push(player);
        } else {
            WATCHING.remove(player.getUUID());
        }
    }

    /**
     * Re-reads and pushes immediately instead of waiting for the next period.
     */
    public static void refresh(ServerPlayer player) {
        if (WATCHING.contains(player.getUUID())) {
            push(player);
        }
    }

    /**
     * Assess reach: the configured base range scaled by the player's progress.
     */
    public static double reach(ServerPlayer player) {
        return GreatSageCommonConfig.ASSESS_RANGE.get() * SageProgress.reachFactor(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // tickCount is per entity, so players are staggered rather than all pushed on the same
        // server tick.
        if (WATCHING.contains(player.getUUID()) && player.tickCount % PERIOD_TICKS == 0) {
            push(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        WATCHING.remove(event.getEntity().getUUID());
    }

    private static void push(ServerPlayer player) {
        double viewerEp = EnergyHelper.getMaxEP(player);
        double reach = reach(player);

        // The box is inflated on every side, so this is a cube around the player, not a sphere;
        // corners reach further than the radius.
        List<LivingEntity> around = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(Math.max(RANGE, reach)),
                entity -> entity != player && entity.isAlive());

        List<Integer> ids = new ArrayList<>();
        List<Float> eps = new ArrayList<>();
        double strongest = 0.0D;

        // Sorted strongest first so the cap below keeps the top MAX_AURAS; getMaxEP is called
        // again per comparison.
        around.sort((a, b) -> Double.compare(EnergyHelper.getMaxEP(b), EnergyHelper.getMaxEP(a)));
        for (LivingEntity entity : around) {
            double ep = EnergyHelper.getMaxEP(entity);
            // Strongest is taken over every creature in range, including those dropped by the cap,
            // so nausea sees them all.
            strongest = Math.max(strongest, ep);
            if (ids.size() < MAX_AURAS) {
                ids.add(entity.getId());
                eps.add((float) ep);
            }
        }

        // Copies make the lists immutable before they go into the payload.
        PacketDistributor.sendToPlayer(player,
                new AssessAuraPayload(viewerEp, reach, List.copyOf(ids), List.copyOf(eps)));

        nausea(player, viewerEp, strongest);
    }

    /** Applies nausea while the strongest creature nearby outmatches the viewer. */
    private static void nausea(ServerPlayer player, double viewerEp, double strongest) {
        double ratio = GreatSageCommonConfig.ASSESS_NAUSEA_RATIO.get() * SageProgress.nauseaFactor(player);
        // A viewer with no EP never gets nausea, which also avoids a zero threshold that
        // everything would pass.
        if (viewerEp <= 0.0D || strongest < viewerEp * ratio) {
            return;
        }
        // The player's nerve lowers the amplifier; at zero or below nothing is applied.
        int amplifier = strongest > viewerEp * ratio * 4.0D ? 3 : 2;
        amplifier -= SageProgress.nerve(player);
        if (amplifier < 0) {
            return;
        }
        // 200 ticks outlasts the ten-tick period, so while the threat stays the effect is renewed
        // before it ends.
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, amplifier, true, false, false));
    }
}
