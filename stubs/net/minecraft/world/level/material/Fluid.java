// Stand-in for Minecraft 1.21.1's Fluid: a fluid kind with its built-in fluid tags.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Fluid {
    private final Set<ResourceLocation> tags;
    private final FluidState defaultState;

    Fluid(Set<ResourceLocation> tags) {
        this.tags = Set.copyOf(tags);
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isInTag(ResourceLocation tag) {
        return tags.contains(tag);
    }
}
