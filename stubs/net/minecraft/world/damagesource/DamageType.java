// Stand-in for Minecraft 1.21.1's DamageType: a kind of damage, named by its message id.
package net.minecraft.world.damagesource;

/**
 * Vanilla also has scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
