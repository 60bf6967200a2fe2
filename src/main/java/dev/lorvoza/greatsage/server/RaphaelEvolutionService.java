/*
 * Runs a timed evolution that replaces great_sage with raphael. begin marks the player as
 * evolving, makes sure great_sage and degenerate are learned, starts a countdown and tells the
 * client the ritual started. Each server player tick decrements the countdown. When it runs out,
 * finish forgets both tensura skills, grants raphael, completes the SageProgress capstone and
 * tells the client the ritual ended. State lives in two static collections keyed by player UUID
 * and shared across all players.
 */
package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSage;
import dev.lorvoza.greatsage.ability.GreatSageSkills;
import dev.lorvoza.greatsage.network.RaphaelEvolutionPayload;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "greatsage")
public final class RaphaelEvolutionService {
    private static final ResourceLocation GREAT_SAGE = ResourceLocation.fromNamespaceAndPath("tensura", "great_sage");
    private static final ResourceLocation DEGENERATE = ResourceLocation.fromNamespaceAndPath("tensura", "degenerate");
    private static final ResourceLocation RAPHAEL = GreatSage.id("raphael");
    /**
     * Countdown length in server ticks. begin stores 580 and tick decrements while the value is
     * above 1, so finish runs on the 580th tick after begin, about 29 seconds at 20 ticks per
     * second.
     */
    private static final int RITUAL_TICKS = 580;

    /**
     * Ticks left per player. An entry exists only between begin and the tick that calls finish.
     */
    private static final Map<UUID, Integer> PENDING = new HashMap<>();
    /**
     * Players from begin until the end of finish. This set stops a second begin from restarting a
     * ritual already in progress.
     */
    private static final Set<UUID> EVOLVING = new HashSet<>();

    private RaphaelEvolutionService() {}

    /**
     * Does nothing when a ritual is already running or raphael is already learned, so repeated
     * calls cannot stack countdowns.
     */
    public static void begin(ServerPlayer player) {
        final UUID id = player.getUUID();
        if (EVOLVING.contains(id) || SkillAPI.getSkillsFrom(player).getSkill(RAPHAEL).isPresent()) {
            return;
        }
        EVOLVING.add(id);
        grantIfMissing(player, GREAT_SAGE, null);
        grantIfMissing(player, DEGENERATE, null);
        PENDING.put(id, RITUAL_TICKS);
        PacketDistributor.sendToPlayer(player, new RaphaelEvolutionPayload(false));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /**
     * Each call counts one tick. The player tick event already calls this, so any extra call
     * shortens the ritual.
     */
    public static void tick(ServerPlayer player) {
        final UUID id = player.getUUID();
        final Integer left = PENDING.get(id);
        if (left == null) {
            return;
        }
        if (left > 1) {
            PENDING.put(id, left - 1);
            return;
        }
        // The entry is removed before finish, so later ticks return early instead of finishing
        // again.
        PENDING.remove(id);
        finish(player);
    }

    public static boolean running(ServerPlayer player) {
        return EVOLVING.contains(player.getUUID());
    }

    /**
     * If raphael is already learned, the old skills are left alone, but the capstone and the end
     * payload still go out. The RAPHAEL skill object is passed in, so grantIfMissing skips the
     * registry lookup.
     */
    private static void finish(ServerPlayer player) {
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        final ManasSkill raphael = GreatSageSkills.RAPHAEL.get();
        if (storage.getSkill(RAPHAEL).isEmpty()) {
            storage.forgetSkill(DEGENERATE);
            storage.forgetSkill(GREAT_SAGE);
            grantIfMissing(player, RAPHAEL, raphael);
        }
        SageProgress.completeCapstone(player);
        PacketDistributor.sendToPlayer(player, new RaphaelEvolutionPayload(true));
        EVOLVING.remove(player.getUUID());
    }

    /**
     * Learns the skill with the NoMagiculeCost tag unless it is already present. A null supplied
     * value falls back to the registry. An id that is not registered is skipped silently.
     */
    private static void grantIfMissing(ServerPlayer player, ResourceLocation id, ManasSkill supplied) {
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage.getSkill(id).isPresent()) {
            return;
        }
        final ManasSkill skill = supplied != null ? supplied : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) {
            return;
        }
        final TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        SkillHelper.learnSkill(player, instance);
    }
}
