/*
 * Registers four boolean game rules in the PLAYER category and offers checks that read them from
 * an entity's level or test whether the entity holds one of two skills. After every player tick on
 * a server player, the current values of all four rules are compared with the last values sent to
 * that player. When any value differs, a GameRulePayload is sent, followed by a progress and
 * analysis resync. The per-player cache is dropped at logout, so the next sync after joining again
 * always sends.
 */
package dev.lorvoza.greatsage;

import dev.lorvoza.greatsage.network.GameRulePayload;
import dev.lorvoza.greatsage.server.AnalysisManager;
import dev.lorvoza.greatsage.server.SageProgress;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "greatsage")
public final class GreatSageGameRules {
    /**
     * Together with RAPHAEL, the only skill ids allowed and carries look for. Holding either one
     * is enough.
     */
    public static final ResourceLocation GREAT_SAGE =
            ResourceLocation.fromNamespaceAndPath("tensura", "great_sage");

    public static final ResourceLocation RAPHAEL =
            ResourceLocation.fromNamespaceAndPath("greatsage", "raphael");

    /**
     * Defaults to false, so allowed() returns true for everyone until the rule is turned on.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NEED_GREAT_SAGE =
            GameRules.register("needGreatSage", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(false));

    public static final GameRules.Key<GameRules.BooleanValue> SAGE_PROGRESSION =
            GameRules.register("sageProgression", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true));

    public static final GameRules.Key<GameRules.BooleanValue> SAGE_INTERFACE =
            GameRules.register("sageInterface", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true));

    public static final GameRules.Key<GameRules.BooleanValue> SAGE_REINCARNATION =
            GameRules.register("sageReincarnation", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(true));

    private GreatSageGameRules() {
    }

    /**
     * Reads the sageInterface rule from the entity's own level, so the answer follows that level's
     * rules.
     */
    public static boolean tools(LivingEntity entity) {
        return entity.level().getGameRules().getBoolean(SAGE_INTERFACE);
    }

    /**
     * The body is empty. Calling it loads this class, which runs the GameRules.register calls in
     * the static field initializers above.
     */
    public static void init() {
    }

    /**
     * Checks skills only when needGreatSage is on. Then the entity must hold Great Sage or
     * Raphael, the same test carries() makes without looking at the rule.
     */
    public static boolean allowed(LivingEntity entity) {
        if (!entity.level().getGameRules().getBoolean(NEED_GREAT_SAGE)) {
            return true;
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(GREAT_SAGE).isPresent()
                || skills.getSkill(RAPHAEL).isPresent();
    }

    public static boolean carries(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(GREAT_SAGE).isPresent()
                || skills.getSkill(RAPHAEL).isPresent();
    }

    public static boolean progression(LivingEntity entity) {
        return entity.level().getGameRules().getBoolean(SAGE_PROGRESSION);
    }

    // Rule values last sent to each player, so unchanged values are not resent.
    private static final Map<UUID, boolean[]> SENT =
            new HashMap<>();

    /**
     * Fires after every player tick. Only server players are synced, and the cache in sync() keeps
     * most ticks down to reading four rules and comparing them.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            forget(player);
        }
    }

    /**
     * Sends all four rules and then the progress and analysis data, but only when a rule changed
     * since the last send to this player, so it is cheap to call often. The order in the array is
     * need, tree, tools, scene and must match the comparison above.
     */
    public static void sync(ServerPlayer player) {
        boolean need = player.level().getGameRules().getBoolean(NEED_GREAT_SAGE);
        boolean tree = player.level().getGameRules().getBoolean(SAGE_PROGRESSION);
        boolean tools = player.level().getGameRules().getBoolean(SAGE_INTERFACE);
        boolean scene = player.level().getGameRules().getBoolean(SAGE_REINCARNATION);
        boolean[] last = SENT.get(player.getUUID());
        // A player with no entry yet, such as one who just joined, gets null here, so the first
        // call always sends.
        if (last != null && last[0] == need && last[1] == tree
                && last[2] == tools && last[3] == scene) {
            return;
        }
        // Records the new values before sending, so the next tick compares against what was just
        // sent.
        SENT.put(player.getUUID(), new boolean[]{need, tree, tools, scene});
        PacketDistributor.sendToPlayer(
                player, new GameRulePayload(need, tree, tools, scene));
        // Progress and analysis data are resent only on ticks where a rule changed, right after
        // the rule payload.
        SageProgress.sync(player, "");
        AnalysisManager.sync(player, "");
    }

    /**
     * After removal, the next sync for this player sends every rule again, as on a first join.
     */
    public static void forget(ServerPlayer player) {
        SENT.remove(player.getUUID());
    }
}
