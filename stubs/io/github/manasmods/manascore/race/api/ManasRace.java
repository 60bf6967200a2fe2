// Stand-in for ManasCore's ManasRace: a registered race type; the entity's state lives in ManasRaceInstance.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasRace {
    private final Difficulty difficulty;

    public ManasRace(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public enum Difficulty {
        EASY, INTERMEDIATE, HARD, EXTREME;

        public Component asText() {
            return Component.translatable("manascore.race.difficulty." + name().toLowerCase(Locale.ROOT));
        }
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getId(this);
    }

    /** Translation key "<namespace>.race.<path>" (e.g. tensura.race.goblin). */
    public String getNameTranslationKey() {
        ResourceLocation id = getRegistryName();
        return id == null ? "race.unregistered" : id.getNamespace() + ".race." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getNameTranslationKey());
    }

    public Component getRaceDescription() {
        return Component.translatable(getNameTranslationKey() + ".description");
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    /** Called after an entity's race became this one (intrinsic skills are already learned). */
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
    }

    /** Skills an entity of this race is born with. */
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    /** Races this one may evolve into. */
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    /** 0..1 progress toward evolving into {@code target}; 0 when it is not a next evolution. */
    public float getEvolutionProgress(ManasRaceInstance instance, LivingEntity entity, ManasRace target) {
        return 0.0F;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getRegistryName() + "]";
    }
}
