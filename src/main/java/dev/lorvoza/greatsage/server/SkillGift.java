package dev.lorvoza.greatsage.server;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Grants a Tensura skill onto an entity without magicule cost. Used for
 * intentional one-off gifts.
 */
public final class SkillGift {

    private SkillGift() {
    }

    /**
     * Grants {@code skill} onto {@code entity}: the instance carries NoMagiculeCost
     * and is learned via {@link SkillHelper#learnSkill}.
     *
     * @return {@code true} if the skill was newly granted; {@code false} if the
     *         skill is unregistered, already owned, or was not learned.
     */
    public static boolean grant(LivingEntity entity, ManasSkill skill) {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
        if (id == null) {
            return false;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // Already-owned skills return false before any instance is built, so an existing instance
        // and its tags are left untouched.
        if (storage.getSkill(id).isPresent()) {
            return false;
        }
        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        // The flag is set before learning so that it is on the instance as it is stored.
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        SkillHelper.learnSkill(entity, instance);
        // Success is read back from storage rather than assumed, because learnSkill may decline
        // the skill.
        return storage.getSkill(id).isPresent();
    }

    /** Grants a skill by namespace + path. No-op if the skill is not registered. */
    public static boolean grant(LivingEntity entity, String namespace, String path) {
        // tryBuild yields null for invalid namespace or path characters instead of throwing.
        ResourceLocation id = ResourceLocation.tryBuild(namespace, path);
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        return skill != null && grant(entity, skill);
    }

    /** Whether the entity currently owns the given skill. */
    public static boolean has(LivingEntity entity, ManasSkill skill) {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
        return id != null && SkillAPI.getSkillsFrom(entity).getSkill(id).isPresent();
    }
}
