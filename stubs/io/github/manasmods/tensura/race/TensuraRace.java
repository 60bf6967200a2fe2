// Stand-in for Tensura's TensuraRace: a race with base energy ranges, alignment, intrinsic skills and evolutions.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class TensuraRace extends ManasRace {
    public enum Alignment { GOOD, NEUTRAL, EVIL }

    private final double minMagicule;
    private final double maxMagicule;
    private final double minAura;
    private final double maxAura;
    private final Alignment alignment;
    private final List<ResourceLocation> intrinsicSkills;
    private final List<ResourceLocation> evolutions;

    public TensuraRace(Difficulty difficulty, double minMagicule, double maxMagicule, double minAura, double maxAura,
                       Alignment alignment, List<ResourceLocation> intrinsicSkills, List<ResourceLocation> evolutions) {
        super(difficulty);
        this.minMagicule = minMagicule;
        this.maxMagicule = maxMagicule;
        this.minAura = minAura;
        this.maxAura = maxAura;
        this.alignment = alignment;
        this.intrinsicSkills = List.copyOf(intrinsicSkills);
        this.evolutions = List.copyOf(evolutions);
    }

    public double getMinBaseMagicule() { return minMagicule; }
    public double getMaxBaseMagicule() { return maxMagicule; }
    public double getMinBaseAura() { return minAura; }
    public double getMaxBaseAura() { return maxAura; }
    public Alignment getAlignment() { return alignment; }

    /** EP an entity needs before it can evolve into this race. */
    public double getRequiredEP() {
        return minMagicule + minAura;
    }

    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasSkill> out = new ArrayList<>();
        for (ResourceLocation id : intrinsicSkills) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) out.add(skill);
        }
        return out;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> out = new ArrayList<>();
        for (ResourceLocation id : evolutions) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != null) out.add(race);
        }
        return out;
    }

    /** The entity's max EP over the target's required EP, capped at 1. */
    @Override
    public float getEvolutionProgress(ManasRaceInstance instance, LivingEntity entity, ManasRace target) {
        if (!getNextEvolutions(instance, entity).contains(target)) return 0.0F;
        if (!(target instanceof TensuraRace next) || next.getRequiredEP() <= 0) return 1.0F;
        return (float) Math.min(1.0, EnergyHelper.getMaxEP(entity) / next.getRequiredEP());
    }

    /** Raises the entity's energy to at least a roll within this race's ranges, and refills it. */
    @Override
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double roll = entity.getRandom().nextDouble();
        double magicule = minMagicule + (maxMagicule - minMagicule) * roll;
        double aura = minAura + (maxAura - minAura) * roll;
        existence.setBaseMagicule(Math.max(existence.getBaseMagicule(), magicule));
        existence.setBaseAura(Math.max(existence.getBaseAura(), aura));
        existence.setMagicule(existence.getBaseMagicule());
        existence.setAura(existence.getBaseAura());
    }
}
