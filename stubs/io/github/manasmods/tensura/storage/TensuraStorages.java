// Stand-in for Tensura's TensuraStorages: per-entity existence data (keyed by UUID) and per-chunk magicule (keyed by dimension and chunk position).
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.chunk.ChunkStorage;
import io.github.manasmods.tensura.storage.ep.Existence;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class TensuraStorages {
    /** Magicule per point of max health for an entity without race values. */
    private static final double ENERGY_PER_HEALTH = 50.0;
    /** Ambient magicule a chunk starts with. */
    private static final double CHUNK_MAGICULE = 1000.0;

    private static final Map<UUID, IExistence> EXISTENCES = new HashMap<>();
    private static final Map<Object, ChunkStorage> CHUNKS = new HashMap<>();

    private TensuraStorages() {
    }

    /** Created on first access from the entity's max health; client and server copies share it. */
    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity.getUUID(), id -> {
            double energy = Math.max(1.0, entity.getMaxHealth()) * ENERGY_PER_HEALTH;
            return new Existence(energy, energy);
        });
    }

    public static ChunkStorage getChunkFrom(LevelChunk chunk) {
        return CHUNKS.computeIfAbsent(chunkKey(chunk), key -> new ChunkStorage(CHUNK_MAGICULE));
    }

    /** Dimension + chunk position, so the client and server copies of a chunk share one storage. */
    private static Object chunkKey(LevelChunk chunk) {
        return chunk.getLevel().dimension() + "@" + chunk.getPos().toLong();
    }
}
