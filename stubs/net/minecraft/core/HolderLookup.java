// Stand-in for Minecraft 1.21.1's HolderLookup: only the members greatsage calls.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to registries (SavedData load/save receive one; RegistryAccess is one). */
    interface Provider {
    }
}
