// Stand-in for Minecraft 1.21.1's MappedRegistry: only the members greatsage calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Insertion-ordered registry; registering an id twice throws. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * No freeze is kept, so registration is accepted at any time, unlike the game's
     * MappedRegistry, which throws once frozen; each call also builds a new Reference instead of
     * storing one per id.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return new Holder.Reference<>(this, ResourceKey.create(key, id));
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        return register(entryKey.location(), value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public T get(ResourceKey<T> entryKey) { return entryKey == null ? null : byId.get(entryKey.location()); }

    @Override
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) { return byId.containsKey(entryKey.location()); }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        byId.forEach((id, v) -> out.put(ResourceKey.create(key, id), v));
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public Stream<T> stream() { return byId.values().stream(); }

    @Override
    public int size() { return byId.size(); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        // A new Reference each call; the game returns the one stored at registration.
        return id != null ? new Holder.Reference<>(this, ResourceKey.create(key, id)) : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
