// Stand-in for Minecraft 1.21.1's PickaxeItem: a mining tool, right for the blocks in the mineable/pickaxe tag (no tiers here).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Ignores the stack, unlike vanilla, which checks its tool component.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
    }
}
