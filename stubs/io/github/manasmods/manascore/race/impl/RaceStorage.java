// Stand-in for ManasCore's race storage: one entity's race, kept in memory (shared by its client and server copies).
package io.github.manasmods.manascore.race.impl;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.utils.Changeable;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class RaceStorage {
    private LivingEntity owner;
    @Nullable
    private ManasRaceInstance race;

    public RaceStorage(LivingEntity owner) {
        this.owner = owner;
    }

    /** Keeps the server-side entity as owner once one is seen. */
    public void attach(LivingEntity entity) {
        if (owner.level().isClientSide() && !entity.level().isClientSide()) owner = entity;
    }

    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    /** Sets the race by id; false if unknown or cancelled. */
    public boolean setRace(ResourceLocation id, boolean notify) {
        ManasRace next = RaceAPI.getRaceRegistry().get(id);
        return next != null && setRace(next, notify);
    }

    /**
     * Fires SET_RACE (a false result or cancel=true stops it), then stores the new race, learns its
     * intrinsic skills and, when notify is set, tells a player the (possibly changed) message.
     */
    public boolean setRace(ManasRace next, boolean notify) {
        ManasRaceInstance instance = next.createDefaultInstance();
        Changeable<Boolean> cancel = Changeable.of(false);
        Changeable<Component> message = Changeable.of(Component.translatable("manascore.race.set", next.getName()));
        EventResult result = RaceEvents.SET_RACE.invoker().set(race, owner, instance, notify, cancel, message);
        if (result.isFalse() || Boolean.TRUE.equals(cancel.get())) return false;
        race = instance;
        SkillStorage skills = SkillAPI.getSkillsFrom(owner);
        for (ManasSkill skill : next.getIntrinsicSkills(instance, owner)) {
            skills.learnSkill(skill);
        }
        next.onRaceSet(instance, owner);
        if (notify && message.get() != null && owner instanceof ServerPlayer player) {
            player.sendSystemMessage(message.get());
        }
        return true;
    }
}
