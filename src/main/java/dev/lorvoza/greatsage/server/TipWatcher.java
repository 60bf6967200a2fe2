package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.GreatSageTip;
import dev.lorvoza.greatsage.network.TipPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Watches each player for the situations Great Sage comments on, and sends one tip at a time.
 *
 * <p>A tip goes out when tips are enabled, the player carries Great Sage or Raphael, the quiet floor
 * has passed since the last tip, the tip's own cooldown has passed and its cap is not reached. Per
 * poll, the first tip in enum order whose situation holds is sent.
 */
@EventBusSubscriber(modid = "greatsage")
public final class TipWatcher {

    /** Ticks between polls: once a second. */
    private static final int POLL_INTERVAL_TICKS = 20;

    /** One hour of play, in ticks. */
    private static final long HOUR_TICKS = 72000L;

    /** Per-player state; it only lives for the session, so a relog starts fresh. */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();

    private TipWatcher() {
    }

    /** What was sent to a player, and what the "changed since the last poll" checks compare with. */
    private static final class Watch {
        /**
         * Game time when the watch began; the hour-of-play and no-report tips count from here.
         */
        final long since;
        /**
         * Null until the first tip, so the quiet floor never holds back the first tip.
         */
        @Nullable Long lastTip;
        final Map<GreatSageTip, Long> sentAt = new EnumMap<>(GreatSageTip.class);
        final Map<GreatSageTip, Integer> times = new EnumMap<>(GreatSageTip.class);
        /**
         * Every biome seen this session. It only grows.
         */
        final Set<Holder<Biome>> biomes = new HashSet<>();
        int mastered;
        boolean raining;
        boolean thundering;
        boolean masteryRose;
        boolean weatherChanged;
        boolean newBiome;

        Watch(ServerPlayer player, long now) {
            // The first look only sets the baseline: the login biome counts as known.
            since = now;
            // These flags compare against zero fields. The tick handler observes again before any
            // poll reads them, and offer() never reads them.
            observe(player);
        }

        /** What changed since the last look, then the new baseline. */
        void observe(ServerPlayer player) {
            int nowMastered = masteredCount(player);
            masteryRose = nowMastered > mastered;
            mastered = nowMastered;
            boolean nowRaining = player.level().isRaining();
            boolean nowThundering = player.level().isThundering();
            weatherChanged = nowRaining != raining || nowThundering != thundering;
            raining = nowRaining;
            thundering = nowThundering;
            // Set.add is true only the first time a biome is added, which is what marks it as new.
            newBiome = biomes.add(player.level().getBiome(player.blockPosition()));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // tickCount is per player, so players poll on different ticks. The ServerPlayer check
        // keeps this on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % POLL_INTERVAL_TICKS != 0) {
            return;
        }
        // Game time, not day time, so /time set does not shift cooldowns.
        long now = player.level().getGameTime();
        Watch watch = watch(player, now);
        // The changes are read on every poll, sent or not, so an old change never fires later.
        watch.observe(player);

        if (!player.isAlive() || !speaks(player)) {
            return;
        }
        // ready() runs before holds(), so the block scans and searches only run for tips that
        // could actually go out.
        for (GreatSageTip tip : GreatSageTip.values()) {
            if (ready(watch, tip, now) && holds(tip, player, watch, now)) {
                send(player, watch, tip, now);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            offer(player, GreatSageTip.KATSUDOU_TEISHI);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            offer(player, GreatSageTip.SAIKOUSEI);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Cooldowns, caps, known biomes and the session start all reset on the next login.
        WATCHES.remove(event.getEntity().getUUID());
    }

    /** An event's tip, through the same gates as a polled one. */
    private static void offer(ServerPlayer player, GreatSageTip tip) {
        // The event itself is the situation, so holds() is not asked. Its default case never fires
        // these two tips.
        long now = player.level().getGameTime();
        Watch watch = watch(player, now);
        if (speaks(player) && ready(watch, tip, now)) {
            send(player, watch, tip, now);
        }
    }

    private static Watch watch(ServerPlayer player, long now) {
        // Made once per UUID, with now as its start.
        return WATCHES.computeIfAbsent(player.getUUID(), id -> new Watch(player, now));
    }

    private static boolean speaks(ServerPlayer player) {
        return GreatSageCommonConfig.ENABLE_TIPS.get() && GreatSageGameRules.carries(player);
    }

    /** The quiet floor since any tip, the tip's own cooldown, and its cap (0 = none). */
    private static boolean ready(Watch watch, GreatSageTip tip, long now) {
        Long last = watch.sentAt.get(tip);
        // With a 600-tick quiet floor and a tip sent at 1000, nothing goes out before 1600. A cap
        // of 0 means unlimited.
        return (watch.lastTip == null || now - watch.lastTip >= GreatSageCommonConfig.TIP_QUIET_TICKS.get())
                && (last == null || now - last >= tip.cooldownTicks())
                && (tip.maxTimes() == 0 || watch.times.getOrDefault(tip, 0) < tip.maxTimes());
    }

    private static void send(ServerPlayer player, Watch watch, GreatSageTip tip, long now) {
        PacketDistributor.sendToPlayer(player, new TipPayload(tip.id()));
        watch.lastTip = now;
        watch.sentAt.put(tip, now);
        // The same now is recorded everywhere, and times counts sends for this session only.
        watch.times.merge(tip, 1, Integer::sum);
    }

    /** Whether the tip's situation holds, each checked in its simplest form. */
    private static boolean holds(GreatSageTip tip, ServerPlayer player, Watch watch, long now) {
        // Time of day 0..23999. The nichibotsu window is 12000..12999, and kyuusoku_suishou checks
        // 13000..22999.
        long day = player.level().getDayTime() % 24000L;
        return switch (tip.id()) {
            case "kouseki_ura" -> behindLooked(player, "find_ore");
            case "koumyaku_kenchi" -> VoiceService.search(player, "find_ore") != null;
            // below(2) is the block under the one stood on.
            case "kuudou_chokka" -> player.onGround() && VoiceService.airBelow(player, player.blockPosition().below(2)) >= 4;
            case "yougan_kinsetsu" -> lavaNear(player);
            case "suigen_haigo" -> behindLooked(player, "find_water");
            // Under 15%: with 20 max health, below 3.
            case "seimei_teika" -> player.getHealth() < player.getMaxHealth() * 0.15F;
            case "tekisei_fukusuu" -> VoiceService.nearby(player).stream().filter(Enemy.class::isInstance).count() >= 2;
            case "rakka_kiken" -> !player.onGround() && player.getDeltaMovement().y < 0
                    && VoiceService.airBelow(player, player.blockPosition().below()) >= 4;
            // Under a third: with 300 max air, below 100.
            case "sanso_kinshou" -> player.getAirSupply() * 3 < player.getMaxAirSupply();
            case "nenshou_kakunin" -> player.isOnFire();
            case "dokuso_junkan" -> player.hasEffect(MobEffects.POISON);
            case "haigo_sekkin" -> VoiceService.behind(player) instanceof Enemy;
            case "shinka_sekkin" -> {
                List<?> next = VoiceService.nextEvolutions(player);
                float progress = next.isEmpty() ? 0F : VoiceService.evolutionProgress(player, next.get(0));
                // From 80% up to, but not including, completion. No evolution path gives 0.
                yield progress >= 0.8F && progress < 1F;
            }
            case "shuujuku_jougen" -> watch.masteryRose;
            case "mikaiseki_sonzai" -> AnalysisManager.analysedSkill(player) == null
                    && VoiceService.ownedSkills(player).stream()
                    .anyMatch(it -> !it.isMastered(player) && !"resistance".equals(VoiceService.tierOf(it)));
            case "michi_ryouiki" -> watch.newBiome;
            case "maso_noudo" -> VoiceService.chunkMagicule(player) > VoiceService.maxMagicule(player);
            case "nichibotsu" -> day >= 12000L && day < 13000L;
            case "kishou_kyuuhen" -> watch.weatherChanged;
            case "kouryou_fusoku" -> player.getFoodData().getFoodLevel() < 12
                    && player.getInventory().items.stream().noneMatch(it -> !it.isEmpty() && it.has(DataComponents.FOOD));
            // True only when no main-inventory slot is empty.
            case "shuunou_jougen" -> player.getInventory().items.stream().noneMatch(ItemStack::isEmpty);
            case "dougu_hason" -> {
                ItemStack main = player.getMainHandItem();
                // Under 10% durability left: a 250-durability tool warns at 24 remaining.
                yield main.isDamageableItem() && main.getMaxDamage() - main.getDamageValue() < main.getMaxDamage() * 0.1;
            }
            case "tekishita_dougu" -> {
                BlockHitResult hit = looked(player);
                yield hit != null
                        && !player.getMainHandItem().isCorrectToolForDrops(player.level().getBlockState(hit.getBlockPos()))
                        && VoiceService.bestTool(player, "best_pickaxe") != null;
            }
            case "ibukuro_wazuka" -> {
                int size = VoiceService.storageSize(player);
                // At most a tenth free: size 27 warns with 2 or fewer free. size > 0 skips players
                // with no storage.
                yield size > 0 && size - VoiceService.storedItems(player).size() <= size / 10.0;
            }
            case "kyuusoku_suishou" -> day >= 13000L && day < 23000L && VoiceService.strongestNearby(player) == null
                    && player.level().getMaxLocalRawBrightness(player.blockPosition()) > 7;
            case "renzoku_katsudou" -> now - watch.since >= HOUR_TICKS;
            // Counts from the last tip, or from the watch's start before the first one.
            case "houkoku_nashi" -> now - (watch.lastTip == null ? watch.since : watch.lastTip) >= tip.cooldownTicks();
            case "handan_shiji" -> SageProgress.points(player) > 0;
            // Death and respawn come from their events, never from a poll.
            default -> false;
        };
    }

    private static int masteredCount(ServerPlayer player) {
        int count = 0;
        for (ManasSkillInstance skill : VoiceService.ownedSkills(player)) {
            if (skill.isMastered(player)) {
                count++;
            }
        }
        return count;
    }

    /** The block looked at within reach, or null. */
    @Nullable
    private static BlockHitResult looked(ServerPlayer player) {
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        // pick hands back a MISS-typed BlockHitResult when nothing is hit, so the type check is
        // needed as well.
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK ? block : null;
    }

    /** Whether the next block along the view, past the hit face of the looked-at block, is of that kind. */
    private static boolean behindLooked(ServerPlayer player, String kind) {
        BlockHitResult hit = looked(player);
        // The hit face points back at the player, so its opposite steps one block deeper along the
        // view.
        return hit != null && VoiceService.wanted(player, hit.getBlockPos().relative(hit.getDirection().getOpposite()), kind);
    }

    private static boolean lavaNear(ServerPlayer player) {
        // Inclusive bounds from -3 to 3 make 7×7×7 = 343 positions, scanned on each poll that
        // reaches this tip.
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-3, -3, -3),
                player.blockPosition().offset(3, 3, 3))) {
            if (VoiceService.wanted(player, pos, "find_lava")) {
                return true;
            }
        }
        return false;
    }
}
