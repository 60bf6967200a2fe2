// Stand-in for Minecraft 1.21.1's Block: a block kind with its default state, fluid and built-in tags; name from its id.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block implements ItemLike {
    private final BlockState defaultState;
    private final boolean air;
    private final FluidState fluid;
    /** Ids of the block tags this block belongs to (vanilla reads these from data packs). */
    private final Set<ResourceLocation> tags;

    /** A solid block in the given block tags (register it in BuiltInRegistries.BLOCK to name it). */
    public Block(Set<ResourceLocation> tags) {
        this(false, Fluids.EMPTY.defaultFluidState(), tags);
    }

    Block(boolean air, FluidState fluid, Set<ResourceLocation> tags) {
        this.air = air;
        this.fluid = fluid;
        this.tags = Set.copyOf(tags);
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    public FluidState fluidState() {
        return fluid;
    }

    public boolean isInTag(ResourceLocation tag) {
        return tags.contains(tag);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        // Always air here; vanilla gives the block's registered item.
        return Items.AIR;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
