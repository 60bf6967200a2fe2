// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it exists; resolved from the
// registry when read.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceKey<R> key) {
        this.registryKey = registryKey;
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(registryKey, ResourceKey.create(registryKey, id));
    }

    /** The registered value; throws if the registry has no entry under this id yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        R value = lookup();
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) value;
    }

    @Override
    public T get() {
        return value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @SuppressWarnings("unchecked")
    private R lookup() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        return registry == null ? null : registry.get(key.location());
    }

    @Override
    public boolean equals(Object o) {
        // Only equal to another DeferredHolder holding the same key instance, unlike NeoForge,
        // whose DeferredHolder also equals any reference Holder with that key.
        return o instanceof DeferredHolder<?, ?> other && other.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
