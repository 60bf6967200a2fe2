package dev.lorvoza.greatsage.server;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.server.level.ServerPlayer;

/**
 * Announces skill acquisitions through the {@link SkillEvents#UNLOCK_SKILL}
 * event and credits first-time skills toward progress.
 */
public final class SkillUnlockListener {

    private SkillUnlockListener() {
    }

    public static void register() {
        SkillEvents.UNLOCK_SKILL.register((instance, entity, message) -> {
            // Progress credit is still given while announcements are suppressed during
            // reincarnation or evolution; only the toast is skipped.
            if (entity instanceof ServerPlayer player && acquired(instance, player)) {
                if (!reincarnating(player) && !RaphaelEvolutionService.running(player)) {
                    SkillAnnouncer.send(player, instance.getSkill());
                }
                // Credit the skill toward progress the first time it is seen.
                if (instance.getSkillId() != null) {
                    // sawSkills lower-cases the id, so the credit is once per id no matter where
                    // it was seen first.
                    SageProgress.sawSkill(player, instance.getSkillId().toString());
                }
            }
            // Always passes, so this listener never cancels or alters the unlock.
            return EventResult.pass();
        });
    }

    /** No announcement while the reincarnation menu is open. */
    private static boolean reincarnating(ServerPlayer player) {
        return player.containerMenu
                instanceof io.github.manasmods.tensura.menu.ReincarnationMenu;
    }

    /**
     * For skills with an acquirement mastery, an unlock whose mastery equals that
     * threshold does not count as acquired. Any failure while reading the
     * threshold counts as acquired.
     */
    private static boolean acquired(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.getSkill() instanceof TensuraSkill skill) {
            try {
                int threshold = skill.getAcquirementMastery(player);
                // A threshold of zero or less means every unlock counts; otherwise only an unlock
                // whose mastery exactly equals the threshold is excluded.
                return threshold <= 0 || instance.getMastery() != threshold;
            } catch (RuntimeException failure) {
                return true;
            }
        }
        return true;
    }
}
