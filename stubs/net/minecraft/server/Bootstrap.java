// Stand-in for Minecraft 1.21.1's Bootstrap: loads the vanilla content classes so their entries are registered.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /** Registers vanilla entity types and items (in BuiltInRegistries) and the built-in effects, attributes, blocks. */
    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Only loads these classes; Minecraft's bootstrap also freezes the built-in registries.
        Object[] touch = {Items.AIR, EntityType.ZOMBIE, MobEffects.CONFUSION, Attributes.MAX_HEALTH, Blocks.AIR};
    }
}
