// Stand-in for Minecraft 1.21.1's RegistryAccess: only the members greatsage calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Registries by key. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey);

    /** A view over a registry of registries (e.g. BuiltInRegistries.REGISTRY). */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
                return Optional.ofNullable((Registry<E>) registries.get(registryKey.location()));
            }
        };
    }
}
