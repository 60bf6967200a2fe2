// Stand-in for Minecraft 1.21.1's Blocks: air, fire, and a few blocks that fill the tags the mod searches for.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

/**
 * Blocks carry only the tags listed here, so stone lacks tags it has in vanilla and fire lacks the
 * fire tag.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(true, Fluids.EMPTY.defaultFluidState(), Set.of()));
    public static final Block STONE = register("stone", new Block(Set.of(tag("mineable/pickaxe"))));
    public static final Block IRON_ORE = register("iron_ore", new Block(Set.of(tag("iron_ores"), tag("mineable/pickaxe"))));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Set.of(tag("gold_ores"), tag("mineable/pickaxe"))));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Set.of(tag("diamond_ores"), tag("mineable/pickaxe"))));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(Set.of(tag("emerald_ores"), tag("mineable/pickaxe"))));
    public static final Block FIRE = register("fire", new Block(Set.of()));
    public static final Block WATER = register("water", new Block(false, Fluids.WATER.defaultFluidState(), Set.of()));
    public static final Block LAVA = register("lava", new Block(false, Fluids.LAVA.defaultFluidState(), Set.of()));

    private Blocks() {
    }

    private static ResourceLocation tag(String name) {
        return ResourceLocation.withDefaultNamespace(name);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
