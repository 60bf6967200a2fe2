/*
 * Registers one sound event per key listed by SoundManifest in the "greatsage" namespace, and
 * keeps each deferred holder under its key for lookup. register(modBus) has to be called so the
 * holders get bound. get returns null for a key that was never listed, and getOr substitutes the
 * caller's fallback in that case.
 */
package dev.lorvoza.greatsage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GreatSageSounds {
    private static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(Registries.SOUND_EVENT, "greatsage");

    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> BY_KEY = new HashMap<>();

    static {
        for (String key : SoundManifest.keys()) {
            BY_KEY.put(key, REGISTRY.register(key,
                    () -> SoundEvent.createVariableRangeEvent(GreatSage.id(key))));
        }
    }

    private GreatSageSounds() {
    }

    public static void register(IEventBus modBus) {
        REGISTRY.register(modBus);
    }

    @Nullable
    public static SoundEvent get(String key) {
        DeferredHolder<SoundEvent, SoundEvent> holder = BY_KEY.get(key);
        // Only keys filled in by the static block have a holder; any other key gives null instead
        // of an exception.
        return holder == null ? null : holder.value();
    }

    public static SoundEvent getOr(String key, SoundEvent fallback) {
        SoundEvent found = get(key);
        return found == null ? fallback : found;
    }
}
