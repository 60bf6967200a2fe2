// Stand-in for Minecraft 1.21.1's ParticleOptions: only the members greatsage calls.
package net.minecraft.core.particles;

/** A particle to spawn: its type plus options. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
