package dev.lorvoza.greatsage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Shared programmatic overlay effects.
 *
 * <p>All functions operate on freshly computed screen-space coordinates and
 * keep no state or allocations, so they are safe to call every frame.
 */
final class OverlayFx {
    private static final float GOLDEN_ANGLE = 2.399963F;

    private OverlayFx() {
    }

    /** Draws one procedural particle as a filled square of at least two pixels. */
    static void dot(GuiGraphics graphics, float x, float y, float size, int argb) {
        // A radius of at least 1 makes the smallest square 2x2 pixels.
        int radius = Math.max(1, Math.round(size / 2.0F));
        int cx = Math.round(x);
        int cy = Math.round(y);
        graphics.fill(cx - radius, cy - radius, cx + radius, cy + radius, argb);
    }

    /**
     * Draws points on an evenly spaced elliptical ring. {@code radiusX} and
     * {@code radiusY} may differ to match panel proportions.
     */
    static void ring(GuiGraphics graphics, float centerX, float centerY, float radiusX, float radiusY,
            int count, float phase, float size, int argb) {
        if (radiusX < 1.0F || radiusY < 1.0F) {
            return;
        }
        for (int i = 0; i < count; i++) {
            float angle = phase + (float) (Math.PI * 2.0D * i / count);
            dot(graphics, centerX + Mth.cos(angle) * radiusX,
                    centerY + Mth.sin(angle) * radiusY, size, argb);
        }
    }

    /**
     * Draws short radial ticks starting on an oval and extending outwards.
     */
    static void ticks(GuiGraphics graphics, float centerX, float centerY, float radiusX,
            float radiusY, int count, float phase, int length, int argb) {
        for (int i = 0; i < count; i++) {
            float angle = phase + (float) (Math.PI * 2.0D * i / count);
            float cos = Mth.cos(angle);
            float sin = Mth.sin(angle);
            for (int step = 0; step < length; step++) {
                // Ticks begin on the oval and step outward 1.6 pixels per dot, so length counts
                // dots, not pixels.
                float reachX = radiusX + step * 1.6F;
                float reachY = radiusY + step * 1.6F;
                dot(graphics, centerX + cos * reachX, centerY + sin * reachY, 1.4F, argb);
            }
        }
    }

    /**
     * Draws one-pixel horizontal lines every {@code gap} rows. The caller owns
     * alpha through {@code argb}.
     */
    static void scanlines(GuiGraphics graphics, int width, int height, int gap, int argb) {
        // The gap must be positive; zero never advances y.
        for (int y = 0; y < height; y += gap) {
            graphics.fill(0, y, width, y + 1, argb);
        }
    }

    /**
     * Cheap four-edge vignette made of concentric translucent frames, without
     * requiring a dedicated shader or texture.
     */
    static void vignette(GuiGraphics graphics, int width, int height, int bands, int bandAlpha) {
        // Each band is 1/(2*bands) of the size, never below one pixel. Example: width 320 with 8
        // bands gives 20-pixel bands. Overlapping frames stack alpha toward the edges.
        int stepX = Math.max(1, width / (bands * 2));
        int stepY = Math.max(1, height / (bands * 2));
        for (int i = 0; i < bands; i++) {
            int x = i * stepX;
            int y = i * stepY;
            int color = bandAlpha << 24;
            graphics.fill(x, y, x + stepX, height - y, color);
            graphics.fill(width - x - stepX, y, width - x, height - y, color);
            // Top and bottom strips stop one band short of each side, so they don't double-cover
            // the side strips.
            graphics.fill(x + stepX, y, width - x - stepX, y + stepY, color);
            graphics.fill(x + stepX, height - y - stepY, width - x - stepX, height - y, color);
        }
    }

    /**
     * Draws sharp corner brackets around a rectangular target.
     */
    static void corners(GuiGraphics graphics, float left, float top, float right, float bottom,
            int armX, int armY, int color) {
        int l = Math.round(left);
        int t = Math.round(top);
        int r = Math.round(right);
        int b = Math.round(bottom);

        // Arms are measured from the outer edge, so brackets stay inside the target rectangle.
        graphics.fill(l, t, l + armX, t + 1, color);
        graphics.fill(l, t, l + 1, t + armY, color);
        graphics.fill(r - armX, t, r, t + 1, color);
        graphics.fill(r - 1, t, r, t + armY, color);
        graphics.fill(l, b - 1, l + armX, b, color);
        graphics.fill(l, b - armY, l + 1, b, color);
        graphics.fill(r - armX, b - 1, r, b, color);
        graphics.fill(r - 1, b - armY, r, b, color);
    }

    /**
     * A deterministic radial pixel explosion. Particle directions use the
     * golden angle, so there is no random allocation or frame-to-frame divergence.
     */
    static void burst(GuiGraphics graphics, float centerX, float centerY, float progress,
            int count, float radius, float alpha, int argb) {
        // Progress of 0 or below and 1 or above draws nothing, so the burst is visible only
        // strictly inside the animation.
        if (progress <= 0.0F || progress >= 1.0F || alpha <= 0.0F) {
            return;
        }
        // Cubic ease-out: distance grows fast and then settles. Example: progress 0.5 gives 1 -
        // 0.125 = 0.875 of the full radius.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress);
        for (int i = 0; i < count; i++) {
            float angle = i * GOLDEN_ANGLE;
            // Scale runs from 0.45 to just under 1.0 of the radius and depends only on the index,
            // so each particle keeps its own distance in every frame.
            float variation = 0.45F + (((i * 0.6180339F) % 1.0F) * 0.55F);
            float distance = eased * radius * variation;
            // Alpha depends only on progress, so it is the same for every particle; below 8 of 255
            // the dot is skipped. Example: progress 0.9, alpha 1.0 gives 26.
            int particleAlpha = Mth.clamp(Math.round((1.0F - progress) * alpha * 255.0F), 0, 255);
            if (particleAlpha >= 8) {
                dot(graphics, centerX + Mth.cos(angle) * distance,
                        centerY + Mth.sin(angle) * distance * 0.7F,
                        1.0F + (1.0F - progress) * 2.0F, particleAlpha << 24 | argb);
            }
        }
    }
}
