// Stand-in for Tensura's Skill: a ManasSkill with a Tensura type (tier), mastery cap and acquiring cost.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

public class Skill extends ManasSkill implements TensuraSkill {
    public enum SkillType {
        INTRINSIC(50, 50),
        COMMON(100, 100),
        EXTRA(200, 500),
        RESISTANCE(100, 300),
        UNIQUE(500, 2000),
        ULTIMATE(1000, 10000);

        private final int maxMastery;
        private final double acquiringCost;

        SkillType(int maxMastery, double acquiringCost) {
            this.maxMastery = maxMastery;
            this.acquiringCost = acquiringCost;
        }

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final SkillType type;
    private int cachedMaxMastery = -1;
    private double cachedAcquiringMpCost = -1;

    public Skill(SkillType type) {
        this.type = type;
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public SkillType getType() {
        return type;
    }

    @Override
    public int getMaxMastery() {
        return type.maxMastery;
    }

    /** The max mastery as first read (Tensura caches config values). */
    public int getCachedMaxMastery() {
        if (cachedMaxMastery < 0) cachedMaxMastery = getMaxMastery();
        return cachedMaxMastery;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return type.acquiringCost;
    }

    public double getCachedAcquiringMpCost() {
        if (cachedAcquiringMpCost < 0) cachedAcquiringMpCost = getDefaultAcquiringMagiculeCost();
        return cachedAcquiringMpCost;
    }

    /** Magicule needed to acquire this instance; free when it was granted with NoMagiculeCost. */
    public double getAcquiringMagiculeCost(ManasSkillInstance instance) {
        if (instance.getTag() != null && instance.getTag().getBoolean("NoMagiculeCost")) return 0.0;
        return getDefaultAcquiringMagiculeCost();
    }

    /** Mastery a skill starts at when only latently acquired; 0 = learned outright. */
    @Override
    public int getAcquirementMastery(LivingEntity entity) {
        return 0;
    }
}
