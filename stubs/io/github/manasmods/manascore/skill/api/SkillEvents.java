// Stand-in for ManasCore's SkillEvents: listener lists fired by SkillStorage.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.utils.Changeable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    private SkillEvents() {
    }

    /** Fired before a skill is learned; a false result (e.g. interruptFalse) cancels the unlock. */
    public static final Event<UnlockSkillEvent> UNLOCK_SKILL = EventFactory.of(listeners -> (instance, entity, message) -> {
        for (UnlockSkillEvent listener : listeners) {
            EventResult result = listener.unlockSkill(instance, entity, message);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    /** Fired before a skill key press acts; a false result cancels it, and the instance may be swapped. */
    public static final Event<SkillActivationEvent> ACTIVATE_SKILL = EventFactory.of(listeners -> (instance, entity, keyNumber, mode) -> {
        for (SkillActivationEvent listener : listeners) {
            EventResult result = listener.activateSkill(instance, entity, keyNumber, mode);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    @FunctionalInterface
    public interface UnlockSkillEvent {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity entity, Changeable<Component> unlockMessage);
    }

    @FunctionalInterface
    public interface SkillActivationEvent {
        EventResult activateSkill(Changeable<ManasSkillInstance> instance, LivingEntity entity, int keyNumber, int mode);
    }
}
