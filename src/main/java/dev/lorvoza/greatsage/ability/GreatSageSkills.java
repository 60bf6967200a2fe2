package dev.lorvoza.greatsage.ability;

import dev.architectury.registry.registries.RegistrySupplier;

import dev.lorvoza.greatsage.GreatSage;

import io.github.manasmods.manascore.skill.api.SkillAPI;

/**
 * The mod's skills in ManasCore's skill registry. Registering happens when the class loads, which
 * is why init() does nothing: calling it from the mod constructor just forces the load.
 */
public final class GreatSageSkills {
    /**
     * Registration runs during static initialisation, so it happens once, the first time anything
     * touches this class.
     */
    public static final RegistrySupplier<RaphaelSkill> RAPHAEL =
            SkillAPI.getSkillRegistry().register(GreatSage.id("raphael"), RaphaelSkill::new);

    public static final RegistrySupplier<VenuzdonoaSkill> VENUZDONOA =
            SkillAPI.getSkillRegistry().register(GreatSage.id("venuzdonoa"), VenuzdonoaSkill::new);

    private GreatSageSkills() {
    }

    public static void init() {
    }
}
