// Stand-in for Minecraft 1.21.1's Stats: only the members greatsage calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    public static final ResourceLocation DEATHS = ResourceLocation.withDefaultNamespace("deaths");

    private Stats() {
    }
}
