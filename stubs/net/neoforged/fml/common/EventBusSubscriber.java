// Stand-in for NeoForge FML's EventBusSubscriber: marks a class whose static @SubscribeEvent methods the host
// registers on a bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /**
     * Real default is GAME; NeoForge 1.21.1 lacks BOTH.
     */
    Bus bus() default Bus.BOTH;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus (ModContainer.getEventBus()). */
        MOD,
        /** Each listener goes to the bus its event belongs to (mod bus for IModBusEvent, else game bus). */
        BOTH
    }
}
