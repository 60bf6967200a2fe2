// Stand-in for Minecraft 1.21.1's PotionContents: the effects a potion applies (held in the POTION_CONTENTS component).
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * No base potion or colour, unlike vanilla.
 */
public record PotionContents(List<MobEffectInstance> customEffects) {
    public PotionContents {
        customEffects = List.copyOf(customEffects);
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        return customEffects;
    }
}
