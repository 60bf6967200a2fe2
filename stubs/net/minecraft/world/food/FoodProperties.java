// Stand-in for Minecraft 1.21.1's FoodProperties: what eating restores (held in the FOOD data component).
package net.minecraft.world.food;

/**
 * Vanilla also has always-eat, eat time and effects.
 */
public record FoodProperties(int nutrition, float saturation) {
}
