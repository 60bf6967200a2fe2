// Stand-in for Minecraft 1.21.1's Fluids: empty, water and lava (tagged minecraft:water / minecraft:lava).
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla also has FLOWING_WATER and FLOWING_LAVA, which this stub lacks.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(Set.of()));
    public static final Fluid WATER = register("water", new Fluid(Set.of(ResourceLocation.withDefaultNamespace("water"))));
    public static final Fluid LAVA = register("lava", new Fluid(Set.of(ResourceLocation.withDefaultNamespace("lava"))));

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
