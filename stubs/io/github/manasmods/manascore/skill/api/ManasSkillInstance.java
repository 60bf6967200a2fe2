// Stand-in for ManasCore's ManasSkillInstance: one entity's copy of a skill (mastery, toggle, cooldowns, tag).
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps mastery, toggle, tag and dirty flag in memory and passes each hook on to its ManasSkill.
 * Cooldowns and the removal time are absolute game times on the owner's level clock, which reads 0
 * with no owner or level. setOwner shifts them by the clock change so the remaining time holds: a
 * 40-tick cooldown set with no owner ends at 40, and attaching an owner at game time 1000 moves
 * that end to 1040.
 */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    /** Cooldown end per mode, in the owner's level game time. */
    private final Map<Integer, Long> coolDownEnds = new HashMap<>();
    /** Game time at which a temporary skill expires; -1 = permanent. */
    private long removeAt = -1;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;
    /** The entity whose storage holds this instance (gives the clock for cooldowns). */
    @Nullable
    private LivingEntity owner;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    // ---- owner / clock ----

    /** Called by the storage; cooldowns set before are carried over to the new clock. */
    public void setOwner(@Nullable LivingEntity entity) {
        long before = clock();
        this.owner = entity;
        long shift = clock() - before;
        if (shift != 0) {
            coolDownEnds.replaceAll((mode, end) -> end + shift);
            if (removeAt >= 0) removeAt += shift;
        }
    }

    private long clock() {
        return owner == null || owner.level() == null ? 0L : owner.level().getGameTime();
    }

    // ---- mastery ----

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    public void onSkillMastered(LivingEntity entity) {
        skill.onSkillMastered(this, entity);
    }

    // ---- toggles ----

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    // ---- cooldowns ----

    public void setCoolDown(int ticks, int mode) {
        if (ticks <= 0) {
            coolDownEnds.remove(mode);
        } else {
            coolDownEnds.put(mode, clock() + ticks);
        }
        markDirty();
    }

    public int getCoolDown(int mode) {
        Long end = coolDownEnds.get(mode);
        return end == null ? 0 : (int) Math.max(0L, end - clock());
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    // ---- activation ----

    public boolean canActivateSkill(LivingEntity entity, int mode) {
        return skill.canActivateSkill(this, entity, mode);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public void onRelease(LivingEntity entity, int keyNumber, int heldTicks, int mode) {
        skill.onRelease(this, entity, keyNumber, heldTicks, mode);
    }

    // ---- temporary skills ----

    /** ticks < 0 makes the skill permanent again. */
    public void setRemoveTime(int ticks) {
        removeAt = ticks < 0 ? -1 : clock() + ticks;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return removeAt >= 0;
    }

    public boolean shouldRemove() {
        return removeAt >= 0 && clock() >= removeAt;
    }

    // ---- tag / dirty ----

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    @Override
    public String toString() {
        return "ManasSkillInstance[" + getSkillId() + ", mastery=" + mastery + ", toggled=" + toggled + "]";
    }
}
