// Stand-in for Minecraft 1.21.1's ParticleType: only the members greatsage calls.
package net.minecraft.core.particles;

/** A kind of particle (identity-compared). */
public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
