package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.SkillAnnouncePayload;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends a skill-grant notification to a player, honouring the join grace period.
 * The client renders the notification.
 */
public final class SkillAnnouncer {

    private SkillAnnouncer() {
    }

    /**
     * Announces respecting join grace. Returns {@code true} if a notification was
     * actually sent (a valid Tensura skill, outside the grace window).
     */
    public static boolean send(ServerPlayer player, ManasSkill skill) {
        return send(player, skill, true);
    }

    /**
     * Announce a skill grant. {@code respectGrace} suppresses the packet during the
     * join-grace window; pass {@code false} for deliberate in-session acquisitions
     * so the toast always reaches the player.
     *
     * @return {@code true} if a notification was actually sent (a valid Tensura
     *         skill, and, when respecting grace, outside the grace window).
     */
    public static boolean send(ServerPlayer player, ManasSkill skill, boolean respectGrace) {
        // tickCount restarts when the player entity is created, so the grace window applies after
        // each join.
        if (respectGrace && player.tickCount < GreatSageCommonConfig.JOIN_GRACE_TICKS.get()) {
            return false;
        }
        // Only players the game rules allow receive announcements.
        if (!GreatSageGameRules.allowed(player)) {
            return false;
        }
        // Non-Tensura skills and skills with no type are never announced, because the payload
        // needs the type's serialized name.
        if (!(skill instanceof Skill tensuraSkill) || tensuraSkill.getType() == null) {
            return false;
        }
        ResourceLocation id = tensuraSkill.getRegistryName();
        if (id == null) {
            return false;
        }
        PacketDistributor.sendToPlayer(player, new SkillAnnouncePayload(
                id,
                tensuraSkill.getType().getSerializedName(),
                tensuraSkill.getName()
        ));
        return true;
    }
}
