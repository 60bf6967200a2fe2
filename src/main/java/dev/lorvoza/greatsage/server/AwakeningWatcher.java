package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.CeremonyPayload;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Watches a player for the moments that reshape them, and makes each one land.
 *
 * <p>It watches Tensura's own signals: Hero Egg, Demon Lord's Seed, True Hero, True Demon Lord and the
 * harvest. A newly gained flag announces a ceremony and may grant a short damage shield.
 */
@EventBusSubscriber(modid = "greatsage")
public final class AwakeningWatcher {

    /** Ticks between polls of the existence flags. */
    private static final int POLL_INTERVAL_TICKS = 5;

    /**
     * Distinct bits so all five states pack into one int and gains come out by masking.
     */
    private static final int FLAG_HERO_EGG = 1;
    private static final int FLAG_DEMON_LORD_SEED = 2;
    private static final int FLAG_TRUE_HERO = 4;
    private static final int FLAG_TRUE_DEMON_LORD = 8;
    private static final int FLAG_HARVEST = 16;

    /**
     * Last seen flags per player; it only lives for the session, so a relog starts a fresh
     * baseline.
     */
    private static final Map<UUID, Integer> SNAPSHOTS = new HashMap<>();

    /** Players currently inside their awakening shield, keyed to the game time it lapses at. */
    private static final Map<UUID, Long> SHIELDED = new HashMap<>();

    private AwakeningWatcher() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Expiry runs on every tick, before the poll gate, so a shield lapses on time and not up
        // to five ticks late.
        expireShield(player);

        if (player.tickCount % POLL_INTERVAL_TICKS != 0) {
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Without existence data the snapshot is not touched, so the next poll with data still
        // compares with the old baseline.
        if (existence == null) {
            return;
        }

        int flags = 0;
        if (existence.isHeroEgg()) {
            flags |= FLAG_HERO_EGG;
        }
        if (existence.isDemonLordSeed()) {
            flags |= FLAG_DEMON_LORD_SEED;
        }
        if (existence.isTrueHero()) {
            flags |= FLAG_TRUE_HERO;
        }
        if (existence.isTrueDemonLord()) {
            flags |= FLAG_TRUE_DEMON_LORD;
        }
        // Any positive harvest tick counts as the harvest flag.
        if (existence.getHarvestTick() > 0) {
            flags |= FLAG_HARVEST;
        }

        // put returns the old value, so reading and storing happen in one step.
        Integer previous = SNAPSHOTS.put(player.getUUID(), flags);
        if (previous == null) {
            // First sight of this player this session: establish the baseline, do not replay history.
            return;
        }

        // Only bits that went from clear to set; lost flags never announce anything.
        int gained = flags & ~previous;
        if (gained == 0) {
            return;
        }
        // Several flags can flip in the same poll; announce only the most significant one.
        if ((gained & FLAG_TRUE_DEMON_LORD) != 0) {
            // Order of checks sets precedence: true demon lord, true hero, harvest, seed, egg. The
            // other gained bits are saved in the snapshot and never announced later.
            fire(player, CeremonyType.TRUE_DEMON_LORD);
        } else if ((gained & FLAG_TRUE_HERO) != 0) {
            fire(player, CeremonyType.TRUE_HERO);
        } else if ((gained & FLAG_HARVEST) != 0) {
            fire(player, CeremonyType.HARVEST_FESTIVAL);
        } else if ((gained & FLAG_DEMON_LORD_SEED) != 0) {
            fire(player, CeremonyType.DEMON_LORD_SEED);
        } else if ((gained & FLAG_HERO_EGG) != 0) {
            fire(player, CeremonyType.HERO_EGG);
        }
    }

    private static void fire(ServerPlayer player, CeremonyType type) {
        // A blocked ceremony also grants no shield.
        if (!GreatSageCommonConfig.ceremonyAnnounced(type) || !GreatSageGameRules.allowed(player)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new CeremonyPayload(type.id()));
        if (GreatSageCommonConfig.ceremonyShields(type)) {
            // A second ceremony replaces the end time rather than adding to it.
            SHIELDED.put(player.getUUID(),
                    player.level().getGameTime() + GreatSageCommonConfig.CEREMONY_SHIELD_TICKS.get());
        }
    }

    private static void expireShield(ServerPlayer player) {
        Long until = SHIELDED.get(player.getUUID());
        if (until != null && player.level().getGameTime() >= until) {
            SHIELDED.remove(player.getUUID());
        }
    }

    /**
     * Cancels incoming damage for the length of an awakening shield. Damage that bypasses
     * invulnerability still reaches the player.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Long until = SHIELDED.get(player.getUUID());
        // Checks the time here too, since damage can come in before the tick that would clear the
        // entry.
        if (until == null || player.level().getGameTime() >= until) {
            return;
        }
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        SNAPSHOTS.remove(id);
        SHIELDED.remove(id);
    }
}
