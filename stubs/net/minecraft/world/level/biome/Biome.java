// Stand-in for Minecraft 1.21.1's Biome: identified by its key only.
package net.minecraft.world.level.biome;

public class Biome {
}
