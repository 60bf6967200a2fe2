// Stand-in for Minecraft 1.21.1's RenderSystem: only the members greatsage calls. No GL: keeps the state set.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static boolean blend;
    private static boolean depthMask = true;
    private static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static ShaderInstance shader;

    private RenderSystem() {}

    /**
     * Unlike vanilla, none of these methods asserts that it runs on the render thread.
     */
    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static boolean isBlendEnabled() { return blend; }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static GlStateManager.SourceFactor getBlendSource() { return srcFactor; }

    public static GlStateManager.DestFactor getBlendDest() { return dstFactor; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static boolean getDepthMask() { return depthMask; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /**
     * Returns a copy; vanilla returns its own array, so writing to the result there changes the
     * colour.
     */
    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }
}
