// Stand-in for ManasCore's custom registries: an Architectury Registrar kept in insertion order (entries are created at once).
package io.github.manasmods.manascore.utils;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps two maps in step: id to entry in insertion order, and entry back to id by identity, so
 * equal but distinct entries keep separate ids; a repeated id throws before the supplier runs.
 */
public class SimpleRegistrar<T> implements Registrar<T> {
    private final ResourceLocation key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public SimpleRegistrar(ResourceLocation key) {
        this.key = key;
    }

    @Override
    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key);
        E entry = supplier.get();
        byId.put(id, entry);
        ids.put(entry, id);
        return new RegistrySupplier<>() {
            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            public E get() {
                return entry;
            }
        };
    }

    @Override
    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    @Nullable
    public ResourceLocation getId(T entry) {
        return ids.get(entry);
    }

    @Override
    public boolean contains(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> getIds() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
