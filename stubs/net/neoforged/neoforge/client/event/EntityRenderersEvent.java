// Stand-in for NeoForge's EntityRenderersEvent: renderer registration (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {}

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            // Kept only in this event's map for the host to read; NeoForge passes it straight to
            // vanilla's EntityRenderers.register.
            renderers.put(type, provider);
        }

        /** Host-facing: the registered renderer providers by entity type, in registration order. */
        public Map<EntityType<?>, EntityRendererProvider<?>> renderers() {
            return Collections.unmodifiableMap(renderers);
        }
    }
}
