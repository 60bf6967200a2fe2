// Stand-in for ManasCore's SkillAPI: the skill registry and per-entity skill storages (keyed by entity UUID).
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.utils.SimpleRegistrar;
import io.github.manasmods.tensura.registry.TensuraSkills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final Map<UUID, SkillStorage> STORAGES = new HashMap<>();

    private SkillAPI() {
    }

    /** Built on first use; Tensura's skills are registered into it then. */
    private static final class Holder {
        static final SimpleRegistrar<ManasSkill> REGISTRY = new SimpleRegistrar<>(
                ResourceLocation.fromNamespaceAndPath("manascore", "skills"));

        static {
            // This stub registers Tensura's skills itself, while in ManasCore each mod registers
            // its own.
            TensuraSkills.registerAll(REGISTRY);
        }
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return Holder.REGISTRY;
    }

    /** The entity's storage; client and server copies of an entity (same UUID) share it. */
    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        SkillStorage storage = STORAGES.computeIfAbsent(entity.getUUID(), id -> new SkillStorage(entity));
        storage.attach(entity);
        return storage;
    }
}
