package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lorvoza.greatsage.GreatSage;
import dev.lorvoza.greatsage.content.GreatSageContent;
import dev.lorvoza.greatsage.content.VenuzdonoaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the Venuzdonoa blade as its item, point down, rising out of the floor as the entity's
 * {@link VenuzdonoaEntity#riseProgress(float)} goes from 0 to 1.
 */
public class VenuzdonoaRenderer extends EntityRenderer<VenuzdonoaEntity> {
    /** The blade's height in blocks; at progress 0 it is all below the floor. */
    private static final float HEIGHT = 3.0f;

    private final ItemRenderer items;

    public VenuzdonoaRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.items = context.getItemRenderer();
    }

    @Override
    public void render(final VenuzdonoaEntity entity, final float yaw, final float partialTick,
            final PoseStack pose, final MultiBufferSource buffers, final int light) {
        pose.pushPose();
        // With HEIGHT 3, progress 0 puts the blade's centre 1.5 blocks down, so the whole blade is
        // under the floor. Progress 1 puts it 1.5 blocks up.
        pose.translate(0.0, HEIGHT * (entity.riseProgress(partialTick) - 0.5), 0.0);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.scale(HEIGHT, HEIGHT, HEIGHT);
        // The entity id is the seed, so any random model variation stays fixed for this entity
        // from frame to frame.
        this.items.renderStatic(new ItemStack(GreatSageContent.VENUZDONOA_ITEM.get()), ItemDisplayContext.FIXED,
                light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), entity.getId());
        // The pose is popped before super.render, so the base drawing sees none of the lift, turn
        // or scale.
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(final VenuzdonoaEntity entity) {
        // The item model draws the blade; this is only the texture it shares with the skill icon.
        return GreatSage.id("textures/skill/venuzdonoa.png");
    }
}
