// Stand-in for Minecraft 1.21.1's BlockState: a block's state (one per block here; no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/**
 * Tag checks here read the block's fixed tag set, not data-pack tag contents.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isInTag(tag.location());
    }

    public boolean isAir() {
        return block.isAir();
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }

    @Override
    public String toString() {
        return "BlockState{" + block.getDescriptionId() + "}";
    }
}
