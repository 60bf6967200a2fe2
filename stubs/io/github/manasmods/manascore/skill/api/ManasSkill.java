// Stand-in for ManasCore's ManasSkill: a registered skill type; per-entity state lives in ManasSkillInstance.
package io.github.manasmods.manascore.skill.api;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Finds its own id by reverse lookup in SkillAPI's skill registry and derives the translation key
 * and icon path from it, so an id tensura:great_sage gives the icon
 * tensura:textures/skill/great_sage.png; the hooks are defaults for concrete skills to override.
 */
public class ManasSkill {

    /** The id this skill is registered under, or null when not registered. */
    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getId(this);
    }

    /** Translation key "<namespace>.skill.<path>" (e.g. tensura.skill.great_sage). */
    public String getNameTranslationKey() {
        ResourceLocation id = getRegistryName();
        return id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getNameTranslationKey());
    }

    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    // ---- behaviour hooks (overridden by concrete skills) ----

    public int getMaxMastery() {
        return 100;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int heldTicks, int mode) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getRegistryName() + "]";
    }
}
