// Stand-in for NeoForge's DeferredRegister: collects entries of one registry and adds them when the mod bus
// fires that registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /** Adds an entry {@code namespace:name}; the supplier runs during the RegisterEvent. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register " + name + " after the RegisterEvent of " + registryKey);
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, id);
        if (entries.putIfAbsent(holder, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        return holder;
    }

    /** Attaches this register to the mod bus. */
    public void register(IEventBus modBus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for " + registryKey + " attached twice");
        }
        attached = true;
        modBus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        Registry<T> registry = event.getRegistry(registryKey);
        if (registry == null) {
            return;
        }
        registered = true;
        entries.forEach((holder, supplier) -> Registry.register(registry, holder.getId(), supplier.get()));
    }

    /** A DeferredRegister for items. */
    public static class Items extends DeferredRegister<Item> {
        /**
         * Only fixes the registry to items: NeoForge's Items also offers registerItem and
         * registerSimpleItem and hands out DeferredItem holders, while register here returns plain
         * DeferredHolders.
         */
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }
    }
}
