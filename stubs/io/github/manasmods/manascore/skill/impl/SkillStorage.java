// Stand-in for ManasCore's SkillStorage: one entity's learned skills, kept in memory (shared by its client and server copies).
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.utils.Changeable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    private LivingEntity owner;
    /** Learned skills in learning order. */
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private boolean dirty;

    public SkillStorage(LivingEntity owner) {
        this.owner = owner;
    }

    /** Keeps the server-side entity as owner once one is seen; it gives cooldowns their clock. */
    public void attach(LivingEntity entity) {
        boolean better = owner == null || (owner.level().isClientSide() && !entity.level().isClientSide());
        if (entity != owner && better) {
            owner = entity;
            for (ManasSkillInstance instance : skills.values()) instance.setOwner(entity);
        }
    }

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return Collections.unmodifiableCollection(skills.values());
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
        return id == null ? Optional.empty() : getSkill(id);
    }

    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    /**
     * Learns the instance unless the skill is unregistered or already known, or an UNLOCK_SKILL
     * listener answers false. A listener may also replace the unlock message (sent to players).
     */
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        Changeable<Component> message = Changeable.of(null);
        EventResult result = SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, owner, message);
        if (result.isFalse()) return false;
        instance.setOwner(owner);
        skills.put(id, instance);
        instance.getSkill().onLearnSkill(instance, owner);
        instance.markDirty();
        markDirty();
        if (message.get() != null && owner instanceof ServerPlayer player) {
            player.sendSystemMessage(message.get());
        }
        return true;
    }

    public boolean forgetSkill(ResourceLocation id) {
        ManasSkillInstance instance = skills.remove(id);
        if (instance == null) return false;
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.onToggleOff(owner);
        }
        instance.getSkill().onForgetSkill(instance, owner);
        instance.setOwner(null);
        markDirty();
        return true;
    }

    public boolean forgetSkill(ManasSkill skill) {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
        return id != null && forgetSkill(id);
    }

    /** Stores the (possibly replaced) instance for its skill id; no-op for a skill not learned. */
    public void updateSkill(ManasSkillInstance instance, boolean sync) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || !skills.containsKey(id)) return;
        if (skills.get(id) != instance) {
            instance.setOwner(owner);
            skills.put(id, instance);
        }
        instance.resetDirty();
        markDirty();
    }

    /**
     * Host-facing: what Tensura's skill key does. Fires ACTIVATE_SKILL (a listener may cancel it or
     * swap the instance), then toggles a toggleable skill or calls onPressed.
     * Returns whether the skill acted.
     */
    public boolean activateSkill(ResourceLocation id, int keyNumber, int mode) {
        ManasSkillInstance found = skills.get(id);
        if (found == null) return false;
        Changeable<ManasSkillInstance> changeable = Changeable.of(found);
        EventResult result = SkillEvents.ACTIVATE_SKILL.invoker().activateSkill(changeable, owner, keyNumber, mode);
        ManasSkillInstance instance = changeable.get();
        if (result.isFalse() || instance == null) return false;
        if (instance.canBeToggled(owner)) {
            boolean on = !instance.isToggled();
            instance.setToggled(on);
            if (on) instance.onToggleOn(owner); else instance.onToggleOff(owner);
        } else {
            if (instance.onCoolDown(mode) || !instance.canActivateSkill(owner, mode)) return false;
            instance.onPressed(owner, keyNumber, mode);
        }
        updateSkill(instance, true);
        return true;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
