// Stand-in for Minecraft 1.21.1's Biomes: plains, the biome of the whole stand-in world.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    static final ResourceKey<Registry<Biome>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome"));
    private static final MappedRegistry<Biome> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);

    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(REGISTRY_KEY, ResourceLocation.withDefaultNamespace("plains"));

    /** Holder of the plains biome (with its key). */
    public static final Holder<Biome> PLAINS_HOLDER = REGISTRY.register(PLAINS, new Biome());

    private Biomes() {
    }
}
