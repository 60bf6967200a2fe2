// Stand-in for Minecraft 1.21.1's HolderLookup: only the members greatsage calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** Access to registries by key (SavedData load/save receive one). */
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);
    }
}
