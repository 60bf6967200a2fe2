/*
 * Paints a full-screen night-sky backdrop scaled by an intro fade. render fills the screen with
 * opaque deep blue plus a darkening gradient, draws nebula glows, constellation outlines and
 * drifting shards in one additive pass, then tints the left and right edges. The figure placements
 * and shard motions come from seeded Random instances in the static initializer, so the layout is
 * the same every run and only time moves it.
 */
package dev.lorvoza.greatsage.client;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

final class CosmicField {
    static final int DEEP = 0x0B2340;
    static final int WIRE = 0x63D3D0;
    static final int FLARE = 0xF4FFF8;
    static final int BAND = 0x8E0C12;
    private static final int SHARDS = 26;

    /**
     * Each row is a polyline of x, y pairs in a unit square, drawn from its first point to its
     * last, so each row must have an even length. Several rows end where they start, which closes
     * the shape.
     */
    private static final float[][] FIGURES = {
            {0.5f, 0f, 1f, 0.9f, 0f, 0.9f, 0.5f, 0f},
            {0.1f, 0.1f, 0.9f, 0.12f, 0.88f, 0.9f, 0.08f, 0.88f, 0.1f, 0.1f},
            {0f, 0.2f, 0.3f, 0.85f, 0.55f, 0.15f, 0.8f, 0.9f, 1f, 0.3f},
            {0f, 0f, 1f, 1f, 0.5f, 0.5f, 1f, 0f, 0f, 1f},
            {0f, 0.5f, 0.2f, 0.15f, 0.4f, 0.85f, 0.6f, 0.15f, 0.8f, 0.85f, 1f, 0.5f},
            {0.95f, 0.5f, 0.5f, 0.05f, 0.05f, 0.5f, 0.5f, 0.95f, 0.82f, 0.62f, 0.62f, 0.3f, 0.4f, 0.5f},
            {0.5f, 0f, 0.65f, 0.38f, 1f, 0.38f, 0.72f, 0.62f, 0.82f, 1f, 0.5f, 0.76f, 0.18f, 1f, 0.28f, 0.62f, 0f, 0.38f, 0.35f, 0.38f, 0.5f, 0f},
            {0.1f, 0.05f, 0.85f, 0.25f, 0.95f, 0.7f, 0.55f, 0.95f, 0.3f, 0.7f},
            {0.5f, 0.3f, 0.3f, 0.05f, 0.05f, 0.2f, 0.1f, 0.55f, 0.5f, 0.95f, 0.9f, 0.55f, 0.95f, 0.2f, 0.7f, 0.05f, 0.5f, 0.3f},
            {0f, 0.1f, 0.25f, 0.9f, 0.5f, 0.35f, 0.75f, 0.9f, 1f, 0.1f},
            {0.5f, 0.5f, 0.75f, 0.2f, 1f, 0.5f, 0.75f, 0.8f, 0.5f, 0.5f, 0.25f, 0.2f, 0f, 0.5f, 0.25f, 0.8f, 0.5f, 0.5f},
            {0f, 0f, 1f, 0f, 1f, 1f, 0.15f, 1f, 0.15f, 0.15f, 0.85f, 0.15f, 0.85f, 0.85f, 0.3f, 0.85f, 0.3f, 0.3f, 0.7f, 0.3f, 0.7f, 0.7f}
    };

    /**
     * One placement per figure: x and y as screen fractions, size as a fraction of the smaller
     * side, and horizontal drift per unit of time.
     */
    private static final float[][] PLACED = new float[FIGURES.length][4];
    /**
     * Each shard holds x and y fractions, a length, a thickness, and x and y velocities; the x
     * velocity also sets its spin.
     */
    private static final float[][] SHARD = new float[SHARDS][6];

    static {
        Random sky = new Random(728827075L);
        for (int i = 0; i < PLACED.length; i++) {
            PLACED[i][0] = 0.06f + sky.nextFloat() * 0.88f;
            PLACED[i][1] = 0.05f + sky.nextFloat() * 0.85f;
            PLACED[i][2] = 0.10f + sky.nextFloat() * 0.09f;
            PLACED[i][3] = 0.004f + sky.nextFloat() * 0.010f;
        }
        Random rng = new Random(520891985L);
        for (int i = 0; i < SHARDS; i++) {
            SHARD[i][0] = rng.nextFloat();
            SHARD[i][1] = rng.nextFloat();
            SHARD[i][2] = 3f + rng.nextFloat() * 12f;
            SHARD[i][3] = 1.5f + rng.nextFloat() * 4f;
            SHARD[i][4] = (rng.nextFloat() - 0.5f) * 0.020f;
            SHARD[i][5] = (rng.nextFloat() - 0.5f) * 0.013f;
        }
    }

    private CosmicField() {
    }

    static void render(GuiGraphics graphics, int width, int height, float time, float intro) {
        // Below an intro of 0.01 nothing is drawn, not even the backing fill.
        if (intro <= 0.01f) {
            return;
        }

        graphics.fill(0, 0, width, height, 0xFF0B2340);
        graphics.fillGradient(0, 0, width, height, 0x00000000, 0x77000000);

        LightFx.beginAdditive();
        nebula(graphics, width, height, time, intro);
        constellations(graphics, width, height, time, intro);
        shards(graphics, width, height, time, intro);
        LightFx.endAdditive(graphics);

        aberration(graphics, width, height, intro);
    }

    private static void nebula(GuiGraphics graphics, int width, int height, float time, float intro) {
        for (int i = 0; i < 5; i++) {
            // Five glows orbit the screen at slightly different speeds, alternating between the
            // wire color and a blue.
            float phase = time * (0.030f + i * 0.011f) + i * 1.7f;
            float x = width * (0.50f + 0.34f * Mth.sin(phase));
            float y = height * (0.35f + 0.24f * Mth.cos(phase * 0.8f));
            LightFx.glow(graphics, x, y, width * 0.55f, height * 0.60f,
                    i % 2 == 0 ? WIRE : 0x2A5FB8, intro * 0.100f);
        }
    }

    private static void constellations(GuiGraphics graphics, int width, int height, float time, float intro) {
        float span = Math.min(width, height);
        for (int f = 0; f < FIGURES.length; f++) {
            float[] shape = FIGURES[f];
            float[] at = PLACED[f];
            float radius = span * at[2];
            float drift = time * at[3];
            // The drift wraps at 1.15 and is shifted by 0.075, so each figure travels from just
            // left of the screen to just past the right edge. For example, at[0] = 0.5 with drift
            // 0.7 gives (1.2 % 1.15) - 0.075 = -0.025 of the width.
            float ox = (((at[0] + drift) % 1.15f) - 0.075f) * width;
            float oy = at[1] * height + Mth.sin(time * 0.05f + f) * height * 0.012f;
            float twinkle = 0.72f + 0.28f * Mth.sin(time * 0.6f + f * 1.9f);
            float px = 0f, py = 0f;

            for (int i = 0; i < shape.length; i += 2) {
                float x = ox + shape[i] * radius;
                float y = oy + shape[i + 1] * radius;
                // Each stroke joins a point to the one before it, so the first point gets no
                // stroke, while every point gets a star glow.
                if (i > 0) {
                    LightFx.stroke(graphics, px, py, x, y, 1f, WIRE, intro * 0.055f * twinkle);
                }
                LightFx.glow(graphics, x, y, radius * 0.055f, FLARE, intro * 0.150f * twinkle);
                px = x;
                py = y;
            }
        }
    }

    private static void shards(GuiGraphics graphics, int width, int height, float time, float intro) {
        for (float[] s : SHARD) {
            // The double modulo keeps negative velocities in range: 0.2 - 0.5 gives -0.3 % 1 =
            // -0.3, then adding 1 and taking % 1 gives 0.7.
            float x = (((s[0] + s[4] * time) % 1f) + 1f) % 1f * width;
            float y = (((s[1] + s[5] * time) % 1f) + 1f) % 1f * height;
            float turn = time * 12f * s[4];
            LightFx.beam(graphics, x, y, s[2], s[3], turn, FLARE, intro * 0.220f);
        }
    }

    private static void aberration(GuiGraphics graphics, int width, int height) {
        aberration(graphics, width, height, 1f);
    }

    private static void aberration(GuiGraphics graphics, int width, int height, float intro) {
        // The alpha reaches only 30 of 255 at full intro. The left strip fades from red at the top
        // to transparent, and the right strip from transparent to cyan at the bottom. Each strip
        // is a 22nd of the width, but at least 2 pixels.
        int a = Mth.clamp(Math.round(intro * 30f), 0, 255) << 24;
        graphics.fillGradient(0, 0, Math.max(2, width / 22), height, a | 0xFF3020, 0);
        graphics.fillGradient(width - Math.max(2, width / 22), 0, width, height, 0, a | 0x30E0FF);
    }
}
