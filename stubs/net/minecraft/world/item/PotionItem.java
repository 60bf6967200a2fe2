// Stand-in for Minecraft 1.21.1's PotionItem: drinking applies the stack's POTION_CONTENTS effects.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (!level.isClientSide() && contents != null) {
            for (MobEffectInstance effect : contents.getAllEffects()) {
                entity.addEffect(new MobEffectInstance(effect));
            }
        }
        // Shrinks even for creative players; vanilla keeps their stack.
        stack.shrink(1);
        // Vanilla hands back a glass bottle; there is no bottle item here, so the slot empties.
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
