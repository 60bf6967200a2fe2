// Stand-in for Minecraft 1.21.1's Attributes: the vanilla attributes the mod reads, plus max health.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four attributes, in a private registry; Minecraft registers all its attributes in the
 * built-in attribute registry.
 */
public final class Attributes {
    private static final MappedRegistry<Attribute> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute")));

    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("player.block_interaction_range", 4.5, 0.0, 64.0);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double def, double min, double max) {
        return REGISTRY.register(ResourceLocation.withDefaultNamespace(name),
                new Attribute("attribute.name." + name, def, min, max));
    }
}
