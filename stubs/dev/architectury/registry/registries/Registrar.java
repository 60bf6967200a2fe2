// Stand-in for Architectury's Registrar: a registry of T keyed by ResourceLocation, iterable over its entries.
package dev.architectury.registry.registries;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface Registrar<T> extends Iterable<T> {
    <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier);

    @Nullable
    T get(ResourceLocation id);

    @Nullable
    ResourceLocation getId(T entry);

    boolean contains(ResourceLocation id);

    Set<ResourceLocation> getIds();
}
