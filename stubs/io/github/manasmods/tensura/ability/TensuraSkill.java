// Stand-in for Tensura's TensuraSkill: what Tensura adds to every skill.
package io.github.manasmods.tensura.ability;

import net.minecraft.world.entity.LivingEntity;

public interface TensuraSkill {
    int getAcquirementMastery(LivingEntity entity);
}
