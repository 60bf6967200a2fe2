// Stand-in for Tensura's SkillHelper: learning goes through the entity's SkillStorage (fires UNLOCK_SKILL).
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {
    }

    /** True if the skill was learned (not already known, not cancelled by a listener). */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance);
    }
}
