/*
 * Registers an ultimate skill that sets only its type and its icon, which uses the same texture
 * path as the blade-summoning skill.
 */
package dev.lorvoza.greatsage.ability;

import dev.lorvoza.greatsage.GreatSage;

import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;

/**
 * Raphael, an ultimate skill.
 */
public final class RaphaelSkill extends Skill {
    public RaphaelSkill() {
        super(SkillType.ULTIMATE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return GreatSage.id("textures/skill/venuzdonoa.png");
    }
}
