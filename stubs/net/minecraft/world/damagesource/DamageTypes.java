// Stand-in for Minecraft 1.21.1's DamageTypes: the few damage kinds a run needs, with their built-in tags.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Constants are registered holders here, unlike vanilla, where DamageTypes holds ResourceKeys
 * resolved through the registry access.
 */
public final class DamageTypes {
    private static final MappedRegistry<DamageType> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type")));

    public static final Holder<DamageType> GENERIC = register("generic", new DamageType("generic", 0.0F));
    public static final Holder<DamageType> GENERIC_KILL = register("generic_kill", new DamageType("genericKill", 0.0F));
    public static final Holder<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", new DamageType("outOfWorld", 0.0F));
    public static final Holder<DamageType> MOB_ATTACK = register("mob_attack", new DamageType("mob", 0.1F));
    public static final Holder<DamageType> PLAYER_ATTACK = register("player_attack", new DamageType("player", 0.1F));

    /** Damage-type tag id → members (vanilla reads these from data packs). */
    private static final Map<ResourceLocation, Set<DamageType>> TAGS = Map.of(
            ResourceLocation.withDefaultNamespace("bypasses_invulnerability"),
            Set.of(GENERIC_KILL.value(), FELL_OUT_OF_WORLD.value()));

    private DamageTypes() {
    }

    /**
     * Any tag other than bypasses_invulnerability has no members here.
     */
    static boolean isInTag(DamageType type, ResourceLocation tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(type);
    }

    private static Holder<DamageType> register(String name, DamageType type) {
        return REGISTRY.register(ResourceLocation.withDefaultNamespace(name), type);
    }
}
