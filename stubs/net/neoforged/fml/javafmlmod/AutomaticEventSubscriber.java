// Stand-in for NeoForge FML's AutomaticEventSubscriber: registers @EventBusSubscriber classes on their buses.
package net.neoforged.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Host-facing: registers {@code type} (annotated with @EventBusSubscriber) for {@code mod} on side {@code dist}.
     * Returns false (nothing registered) when the annotation is missing or excludes {@code dist}. With the default
     * bus BOTH, a class whose listeners all belong to one bus is registered whole on it; a class mixing game-bus
     * and mod-bus events gets each static listener added to its own bus.
     */
    public static boolean register(Class<?> type, ModContainer mod, Dist dist) {
        EventBusSubscriber ann = type.getAnnotation(EventBusSubscriber.class);
        // The annotation's modid is never checked here, so the class is registered for whatever
        // mod is passed; FML only registers a subscriber for the mod its modid names.
        if (ann == null || !List.of(ann.value()).contains(dist)) {
            return false;
        }
        IEventBus game = NeoForge.EVENT_BUS;
        IEventBus modBus = mod.getEventBus();
        switch (ann.bus()) {
            case GAME -> game.register(type);
            case MOD -> requireModBus(modBus, mod).register(type);
            case BOTH -> {
                List<Method> listeners = new ArrayList<>();
                boolean anyMod = false;
                boolean anyGame = false;
                for (Method m : type.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())
                            && m.getParameterCount() == 1) {
                        listeners.add(m);
                        if (IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                            anyMod = true;
                        } else {
                            anyGame = true;
                        }
                    }
                }
                if (!anyMod) {
                    game.register(type);
                } else if (!anyGame) {
                    requireModBus(modBus, mod).register(type);
                } else {
                    for (Method m : listeners) {
                        addListener(m, IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                                ? requireModBus(modBus, mod) : game);
                    }
                }
            }
        }
        return true;
    }

    private static IEventBus requireModBus(IEventBus modBus, ModContainer mod) {
        if (modBus == null) {
            throw new IllegalStateException("Mod " + mod.getModId() + " has no event bus");
        }
        return modBus;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(Method method, IEventBus bus) {
        Class<?> param = method.getParameterTypes()[0];
        if (!Event.class.isAssignableFrom(param)) {
            throw new IllegalArgumentException(method + " does not take an Event");
        }
        SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
        method.setAccessible(true);
        bus.addListener(sub.priority(), sub.receiveCanceled(), (Class<T>) param, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
