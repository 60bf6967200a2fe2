// Stand-in for ManasCore's RaceAPI: the race registry and per-entity race storages (keyed by entity UUID).
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.utils.SimpleRegistrar;
import io.github.manasmods.tensura.registry.TensuraRaces;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private static final Map<UUID, RaceStorage> STORAGES = new HashMap<>();

    private RaceAPI() {
    }

    /** Built on first use; Tensura's races are registered into it then. */
    private static final class Holder {
        static final SimpleRegistrar<ManasRace> REGISTRY = new SimpleRegistrar<>(
                ResourceLocation.fromNamespaceAndPath("manascore", "races"));

        static {
            // This stub registers Tensura's races itself, while in ManasCore each mod registers
            // its own.
            TensuraRaces.registerAll(REGISTRY);
        }
    }

    public static Registrar<ManasRace> getRaceRegistry() {
        return Holder.REGISTRY;
    }

    /** The entity's race storage; client and server copies of an entity (same UUID) share it. */
    public static RaceStorage getRaceFrom(LivingEntity entity) {
        RaceStorage storage = STORAGES.computeIfAbsent(entity.getUUID(), id -> new RaceStorage(entity));
        storage.attach(entity);
        return storage;
    }
}
