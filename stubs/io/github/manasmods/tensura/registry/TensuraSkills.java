// Stand-in for Tensura's skill registrations: every tensura: skill id greatsage names, with its type.
package io.github.manasmods.tensura.registry;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraSkills {
    private TensuraSkills() {
    }

    private static final String[] UNIQUE = {
            "severer", "falsifier", "commander", "murderer", "musician", "merciless", "reverser", "berserk",
            "divine_berserker", "royal_beast", "tuner", "wrath", "gourmand", "oppressor", "martial_master",
            "villain", "spearhead", "sniper", "researcher", "godly_craftsman", "reflector", "healer",
            "degenerate", "thrower", "seer", "shadow_striker", "seeker", "envy", "fusionist", "creator",
            "usurper", "bewilder", "analyst", "traveler", "chosen_one", "infinity_prison", "predator",
            "guardian", "unyielding", "fighter", "greed", "mathematician", "observer", "engorger", "pride",
            "survivor", "sloth", "gourmet", "cook", "lust", "chef", "suppressor",
            // evolved forms
            "absolute_severance", "reaper", "berserker", "anti_skill", "great_sage", "gluttony", "starved"};

    private static final String[] EXTRA = {
            "water_blade", "magic_jamming", "coercion", "telepathy", "mortal_fear", "sense_soundwave",
            "heat_wave", "strengthen_body", "majesty", "universal_perception", "chant_annulment",
            "self_regeneration", "thought_communication", "shadow_motion", "magic_sense", "body_double",
            "infinite_regeneration", "sticky_steel_thread", "sage", "spatial_motion", "multilayer_barrier",
            "magic_aura", "all_seeing_eye", "haki", "danger_sense"};

    private static final String[] COMMON = {
            "poison", "corrosion", "strength", "farsight", "paralysis", "sense_heat_source"};

    private static final String[] INTRINSIC = {"water_breathing", "dragon_mode", "drain"};

    private static final String[] RESISTANCE = {
            "electricity_resistance", "flame_attack_resistance", "poison_resistance",
            "gravity_attack_resistance", "physical_attack_resistance", "darkness_attack_resistance",
            "pierce_resistance", "wind_attack_resistance", "earth_attack_resistance",
            "light_attack_resistance", "water_attack_resistance", "paralysis_resistance",
            "holy_attack_resistance", "pain_resistance", "spatial_attack_resistance", "magic_resistance",
            "cold_resistance", "corrosion_resistance", "heat_resistance", "spiritual_attack_resistance",
            "abnormal_condition_resistance"};

    /** Skills switched on and off rather than cast. */
    private static final Set<String> TOGGLED = Set.of(
            "magic_sense", "universal_perception", "sense_soundwave", "sense_heat_source", "magic_aura",
            "haki", "strengthen_body", "all_seeing_eye", "danger_sense", "farsight", "multilayer_barrier",
            "majesty", "dragon_mode", "great_sage", "sage");

    /** Skills with a stomach (spatial storage). */
    private static final Set<String> STORAGE = Set.of("predator", "gluttony");

    public static void registerAll(Registrar<ManasSkill> registry) {
        add(registry, UNIQUE, Skill.SkillType.UNIQUE, 200);
        add(registry, EXTRA, Skill.SkillType.EXTRA, 100);
        add(registry, COMMON, Skill.SkillType.COMMON, 40);
        add(registry, INTRINSIC, Skill.SkillType.INTRINSIC, 40);
        add(registry, RESISTANCE, Skill.SkillType.RESISTANCE, 0);
    }

    private static void add(Registrar<ManasSkill> registry, String[] paths, Skill.SkillType type, int coolDown) {
        for (String path : paths) {
            boolean toggled = TOGGLED.contains(path);
            ManasSkill skill = STORAGE.contains(path)
                    ? new StomachSkill(type, coolDown)
                    : new BasicSkill(type, toggled, coolDown);
            registry.register(ResourceLocation.fromNamespaceAndPath("tensura", path), () -> skill);
        }
    }

    /** A Tensura skill that is either toggled or cast (a cast puts it on cooldown); resistances are passive. */
    public static class BasicSkill extends Skill {
        private final boolean toggled;
        private final int coolDown;

        public BasicSkill(SkillType type, boolean toggled, int coolDown) {
            super(type);
            this.toggled = toggled;
            this.coolDown = coolDown;
        }

        @Override
        public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
            return toggled;
        }

        @Override
        public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
            return getType() != SkillType.RESISTANCE && !toggled;
        }

        @Override
        public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
            if (coolDown > 0) {
                instance.setCoolDown(coolDown, mode);
            }
        }
    }

    /** Predator / Gluttony: a cast skill with a spatial storage. */
    public static class StomachSkill extends BasicSkill implements ISpatialStorage {
        public StomachSkill(SkillType type, int coolDown) {
            super(type, false, coolDown);
        }
    }
}
