// Stand-in for Minecraft 1.21.1's ParticleTypes: only the members greatsage calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("minecraft:block");

    private ParticleTypes() {
    }
}
