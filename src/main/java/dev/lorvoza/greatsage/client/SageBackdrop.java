package dev.lorvoza.greatsage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * A night sky drawn behind the Great Sage: a near-black void, slow
 * nebula clouds, drifting star motes, and a faint darkening toward the
 * edges. Clouds and motes are additive; everything is faded whole by one
 * alpha, so it dissolves away during exit easing.
 */
final class SageBackdrop {
    private static final int DEEP = 0x04140E;
    private static final int NEBULA = 0x2E7D5B;
    private static final int MOTES = 46;
    private static final int CLOUDS = 9;

    private SageBackdrop() {
    }

    static void render(GuiGraphics graphics, int width, int height, float time, float alpha) {
        // Alpha in [0,1] becomes a byte; at zero nothing is drawn, not even the void.
        int a = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        if (a <= 0) {
            return;
        }

        // The void itself: cover the whole screen so the game world never peeks through.
        graphics.fill(0, 0, width, height, (a << 24) | DEEP);
        // Flush so the opaque void is drawn before the blend mode switches to additive.
        graphics.flush();

        // Everything luminous rides the additive layer.
        LightFx.beginAdditive();
        clouds(graphics, width, height, time, alpha);
        motes(graphics, width, height, time, alpha);
        LightFx.endAdditive(graphics);
        // Flush the additive batch before the normal-blend edge frames are drawn.
        graphics.flush();

        // Nested faint frames of the void colour, overlapping most at the edges.
        int bands = 8;
        // With 8 bands each step is a sixteenth of the size, so the frames reach the centre; a
        // 320-wide screen gives 20-pixel steps. The minimum of 1 stops tiny screens from
        // collapsing to zero width.
        int stepX = Math.max(1, width / (bands * 2));
        int stepY = Math.max(1, height / (bands * 2));
        // Each frame is about 5.5% opaque; at full alpha that is 14 of 255. Each frame reaches
        // out to the screen edge, so the outermost strip is covered by all of them.
        int band = Mth.clamp(Math.round(alpha * 0.055f * 255f), 0, 255);
        if (band <= 0) {
            return;
        }
        for (int i = 0; i < bands; i++) {
            int l = i * stepX;
            int t = i * stepY;
            int color = (band << 24) | DEEP;
            graphics.fill(0, 0, l + stepX, height, color);                           // left
            graphics.fill(width - l - stepX, 0, width, height, color);               // right
            graphics.fill(l + stepX, 0, width - l - stepX, t + stepY, color);        // top
            graphics.fill(l + stepX, height - t - stepY, width - l - stepX, height, color); // bottom
        }
    }

    /**
     * Nebula clouds: a few big soft additive blooms that drift slowly and
     * breathe - the colour splotches that give the void weight.
     */
    private static void clouds(GuiGraphics graphics, int width, int height, float time, float alpha) {
        for (int i = 0; i < CLOUDS; i++) {
            // Seeds are fixed per index, so each cloud keeps the same place, size and speed every
            // frame.
            int h = hash(i * 17 + 3);
            float speed = 0.000012f + ((h >> 4) & 0xF) / 15f * 0.000022f;
            // Wraps over 1.75 then shifts by -0.375, half the widest cloud, so clouds leave past the
            // right edge and re-enter from beyond the left rather than popping in on screen.
            float x = (((h & 0x3FF) / 1023f) + time * speed) % 1.75f - 0.375f;
            float y = ((h >> 10) & 0x3FF) / 1023f;
            float w = width * (0.30f + ((h >> 20) & 7) / 7f * 0.45f);
            float tall = height * (0.22f + ((h >> 23) & 7) / 7f * 0.35f);
            float breath = 0.72f + 0.28f * Mth.sin(time * 0.00013f + i);
            LightFx.glow(graphics, x * width, y * height, w * breath, tall * breath, NEBULA, alpha * 0.085f);
        }
    }

    /**
     * Star motes: tiny points drifting upward, twinkling out of phase.
     */
    private static void motes(GuiGraphics graphics, int width, int height, float time, float alpha) {
        for (int i = 0; i < MOTES; i++) {
            int h = hash(i * 29 + 11);
            float speed = 0.00003f + ((h >> 6) & 0x1F) / 31f * 0.000075f;
            float x = (h & 0x3FF) / 1023f * width;
            // Motes rise: y decreases with time, wrapping every unit, and the 1.05 start lets them
            // enter from just below the bottom edge.
            float y = (1.05f - (((h >> 11) & 0x3FF) / 1023f + time * speed) % 1.0f) * height;
            float size = 2.0f + ((h >> 21) & 7) * 0.85f;
            float twinkle = 0.55f + 0.45f * Mth.sin(time * 0.0016f + i * 1.7f);
            LightFx.glow(graphics, x, y, size, SageCore.SAGE_DEEP, alpha * twinkle * 0.42f);
        }
    }

    private static int hash(int seed) {
        // Integer multiply-and-xorshift mixing; the final mask keeps it non-negative so bit fields
        // read with >> are not sign-filled.
        int h = seed * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return h & 0x7FFFFFFF;
    }
}
