package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Soft light primitives for GUI drawing.
 *
 * <p>Each primitive is a procedurally generated white texture whose alpha carries the falloff
 * (glow, beam, ring). The colour is applied per draw through the shader colour, so one set of
 * textures serves every colour the mod asks for.
 */
final class LightFx {

    private static final ResourceLocation GLOW = GreatSage.id("dynamic/glow");
    private static final ResourceLocation BEAM = GreatSage.id("dynamic/beam");
    private static final ResourceLocation RING = GreatSage.id("dynamic/ring");

    /**
     * Each texture is 96 by 96; drawing scales it to the requested size.
     */
    private static final int SIZE = 96;
    private static boolean ready;

    private LightFx() {
    }

    // ──────────────────────────── textures ────────────────────────────

    static void ensureTextures() {
        if (ready) return;
        // Set before registering, so a failed registration is not retried every frame.
        ready = true;
        register(GLOW, LightFx::glowPixel);
        register(BEAM, LightFx::beamPixel);
        register(RING, LightFx::ringPixel);
    }

    private static void register(ResourceLocation id, Falloff falloff) {
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Samples at pixel centres, so for example pixel 0 maps to 0.5/96 and the texture
                // stays symmetric about the middle.
                float u = (x + 0.5F) / SIZE;
                float v = (y + 0.5F) / SIZE;
                int a = Mth.clamp(Math.round(falloff.at(u, v) * 255F), 0, 255);
                // Colour is always white; the draw colour comes from the shader tint.
                image.setPixelRGBA(x, y, (a << 24) | 0xFFFFFF);
            }
        }
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
    }

    /**
     * Alpha at (u, v) in 0..1 over the unit square: a radial falloff, brightest at the
     * centre and zero at the rim.
     */
    private static float glowPixel(float x, float y) {
        // Distance from centre scaled so the inscribed circle's edge is 1; corners fall outside
        // and stay transparent.
        float d = Mth.sqrt(sq(x - .5F) + sq(y - .5F)) * 2F;
        if (d >= 1F) return 0F;
        float f = 1F - d;
        // At f = 0.5 this gives 0.125 * 0.775, about 0.097, so brightness drops steeply away from
        // the centre.
        return f * f * f * (.55F + .45F * f);
    }

    /** Squared crosswise falloff times the square root of the lengthwise falloff. */
    private static float beamPixel(float u, float v) {
        float across = 1F - Math.min(1F, Math.abs(v - .5F) * 2F);
        float along = 1F - Math.min(1F, Math.abs(u - .5F) * 2F);
        return across * across * Mth.sqrt(along);
    }

    /** Peaks just inside the rim. */
    private static float ringPixel(float x, float y) {
        float d = Mth.sqrt(sq(x - .5F) + sq(y - .5F)) * 2F;
        // Peaks at normalized radius 0.86 and falls to zero 0.14 either side, so the outer edge
        // meets the rim at 1.
        float edge = 1F - Math.min(1F, Math.abs(d - .86F) / .14F);
        return edge * edge * edge;
    }

    private static float sq(float v) {
        return v * v;
    }

    // ─────────────────────────── drawing ──────────────────────────────

    /**
     * Additive blending: overlapping primitives sum, so light brightens light instead of
     * covering it.
     */
    static void beginAdditive() {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // Depth writes are off so overlapping glows do not hide each other.
        RenderSystem.depthMask(false);
    }

    /**
     * Flushes before restoring state, because queued draws would otherwise render with the default
     * blend and colour.
     */
    static void endAdditive(GuiGraphics graphics) {
        graphics.flush();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    private static void tint(int rgb, float alpha) {
        RenderSystem.setShaderColor(
                ((rgb >> 16) & 0xFF) / 255F,
                ((rgb >> 8) & 0xFF) / 255F,
                (rgb & 0xFF) / 255F,
                Mth.clamp(alpha, 0F, 1F));
    }

    private static void sprite(GuiGraphics graphics, ResourceLocation texture,
                               float cx, float cy, float width, float height,
                               float rotationDeg, int rgb, float alpha) {
        // Skips draws too faint or smaller than about half a pixel to show.
        if (alpha <= .004F || width < .4F || height < .4F) return;
        ensureTextures();
        tint(rgb, alpha);
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        if (rotationDeg != 0F) pose.mulPose(Axis.ZP.rotationDegrees(rotationDeg));
        // Scale is applied after rotation so width runs along the rotated axis, which beams rely
        // on.
        pose.scale(width / SIZE, height / SIZE, 1F);
        graphics.blit(texture, -SIZE / 2, -SIZE / 2, 0F, 0F, SIZE, SIZE, SIZE, SIZE);
        pose.popPose();
    }

    // ──────────────────────────── primitives ─────────────────────────

    /** A round glow. */
    static void glow(GuiGraphics g, float cx, float cy, float diameter, int rgb, float alpha) {
        sprite(g, GLOW, cx, cy, diameter, diameter, 0F, rgb, alpha);
    }

    /** An elliptical glow. */
    static void glow(GuiGraphics g, float cx, float cy, float width, float height, int rgb, float alpha) {
        sprite(g, GLOW, cx, cy, width, height, 0F, rgb, alpha);
    }

    /**
     * A beam centred on (cx, cy), rotated by angleDeg.
     */
    static void beam(GuiGraphics g, float cx, float cy, float length, float thickness,
                     float angleDeg, int rgb, float alpha) {
        sprite(g, BEAM, cx, cy, length, thickness, angleDeg, rgb, alpha);
    }

    /** A beam starting at (fromX, fromY) and pointing along angleDeg. */
    static void ray(GuiGraphics g, float fromX, float fromY, float length, float thickness,
                    float angleDeg, int rgb, float alpha) {
        // Moves the centre half a length along the angle, so the beam begins at the given point.
        float rad = angleDeg * Mth.DEG_TO_RAD;
        beam(g, fromX + Mth.cos(rad) * length / 2F, fromY + Mth.sin(rad) * length / 2F,
                length, thickness, angleDeg, rgb, alpha);
    }

    static void ring(GuiGraphics g, float cx, float cy, float radius, int rgb, float alpha) {
        sprite(g, RING, cx, cy, radius * 2F, radius * 2F, 0F, rgb, alpha);
    }

    static void ring(GuiGraphics g, float cx, float cy, float radiusX, float radiusY, int rgb, float alpha) {
        sprite(g, RING, cx, cy, radiusX * 2F, radiusY * 2F, 0F, rgb, alpha);
    }

    /**
     * An arc of light laid as overlapping glows along its path: no geometry, therefore no seams.
     */
    static void arc(GuiGraphics g, float cx, float cy, float radius,
                    float startDeg, float sweepDeg, float thickness, int rgb, float alpha) {
        if (Math.abs(sweepDeg) < .5F) return;
        // About one glow per 90 units of sweep times radius, clamped to 4..160; a 90 degree arc of
        // radius 40 gives 40 steps.
        int steps = Mth.clamp(Math.round(Math.abs(sweepDeg) * radius / 90F), 4, 160);
        for (int i = 0; i <= steps; i++) {
            float angle = (startDeg + sweepDeg * i / steps) * Mth.DEG_TO_RAD;
            // Ends fade down to 35% alpha over the first and last three steps.
            float end = Math.min(1F, Math.min(i, steps - i) / 3F);
            glow(g, cx + Mth.cos(angle) * radius, cy + Mth.sin(angle) * radius,
                    thickness, rgb, alpha * (.35F + .65F * end));
        }
    }

    /**
     * A solid line from (x1, y1) to (x2, y2).
     */
    static void stroke(GuiGraphics g, float x1, float y1, float x2, float y2,
                       float thickness, int rgb, float alpha) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // Lines under 3 of 255 alpha or 0.4 long are skipped; half thickness is at least 0.5 so
        // thin lines still fill a pixel.
        int a = Mth.clamp(Math.round(alpha * 255F), 0, 255);
        if (length < .4F || a < 3) return;
        float half = Math.max(.5F, thickness / 2F);
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x1, y1, 0F);
        pose.mulPose(Axis.ZP.rotation((float) Math.atan2(dy, dx)));
        // The top byte of rgb is replaced by the computed alpha, so callers pass plain 0xRRGGBB.
        g.fill(0, Math.round(-half), Math.round(length), Math.round(half) + 1, (a << 24) | rgb);
        pose.popPose();
    }

    @FunctionalInterface
    private interface Falloff {
        /** Alpha at (u, v) in 0..1 across the texture. */
        float at(float u, float v);
    }
}
