// Stand-in for Minecraft 1.21.1's BlockParticleOption: only the members greatsage calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A block-textured particle (e.g. debris). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() { return type; }

}
