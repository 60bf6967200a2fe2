// Stand-in for Minecraft 1.21.1's ItemRenderer: draws nothing.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /**
     * Minecraft renders the item model into the given buffers here; this body leaves the buffers
     * untouched.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int seed) {}
}
