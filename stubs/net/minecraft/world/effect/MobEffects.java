// Stand-in for Minecraft 1.21.1's MobEffects: the vanilla effects the mod names (registered in BuiltInRegistries.MOB_EFFECT).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /**
     * A plain MobEffect here, so no per-tick damage, unlike vanilla's PoisonMobEffect.
     */
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 8889187));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 5578058));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }
}
