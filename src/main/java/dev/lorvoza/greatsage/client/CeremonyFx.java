/*
 * Draws the full-screen light effect for a ceremony from a time value and a global alpha. draw
 * picks the accent color and the screen center, then hands off to one routine per type; both
 * radiant ceremonies share one routine that differs only in the final flare. Each routine builds
 * its effect from LightFx shapes, scales every alpha by global and animates purely from time, so
 * no state is kept between frames.
 */
package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.CeremonyType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

final class CeremonyFx {
    private static final int WHITE = 0xFFFFFF;
    private static final float GOLDEN_ANGLE = 2.399963f;

    private CeremonyFx() {
    }

    /**
     * This is an exhaustive switch expression, so a new CeremonyType constant fails to compile
     * here until it gets a color.
     */
    static int accent(CeremonyType type) {
        return switch (type) {
            case HERO_EGG -> 0xFFE9A8;
            case DEMON_LORD_SEED -> 0xB061FF;
            case HARVEST_FESTIVAL -> 0xFF9A3C;
            case TRUE_HERO -> 0xFFF4C4;
            case TRUE_DEMON_LORD -> 0xFF4040;
        };
    }

    /**
     * Returns a scale factor for each ceremony type; like accent, each constant must have a case.
     */
    static float darkenScale(CeremonyType type) {
        return switch (type) {
            case HERO_EGG -> 0.75f;
            case DEMON_LORD_SEED -> 1.25f;
            case HARVEST_FESTIVAL -> 1.15f;
            case TRUE_HERO -> 0.85f;
            case TRUE_DEMON_LORD -> 1.3f;
        };
    }

    static void draw(GuiGraphics graphics, CeremonyType type, int width, int height, float time, float global) {
        int color = accent(type);
        float cx = width / 2f;
        float cy = height / 2f;

        // A switch statement over an enum need not be exhaustive, so a type with no case here
        // draws nothing instead of failing.
        switch (type) {
            case HERO_EGG -> heroEgg(graphics, width, height, cx, cy, time, global, color);
            case DEMON_LORD_SEED -> demonLordSeed(graphics, width, height, cx, cy, time, global, color);
            case HARVEST_FESTIVAL -> harvestFestival(graphics, width, height, cx, cy, time, global, color);
            case TRUE_HERO -> radiant(graphics, width, height, cx, cy, time, global, color, true);
            case TRUE_DEMON_LORD -> radiant(graphics, width, height, cx, cy, time, global, color, false);
        }
    }

    private static void heroEgg(GuiGraphics graphics, int width, int height, float cx, float cy,
                                float time, float global, int color) {
        // The beams widen from zero to full size, easing out, as time goes from 0 to 1400; the
        // three passes nest a wide faint beam, a narrower beam and a thin white core.
        float rise = ease(Mth.clamp(time / 1400f, 0f, 1f));
        LightFx.beam(graphics, cx, cy, height * 1.2f, 190f * rise, 90f, color, global * 0.16f);
        LightFx.beam(graphics, cx, cy, height * 1.2f, 62f * rise, 90f, color, global * 0.22f);
        LightFx.beam(graphics, cx, cy, height * 1.2f, 16f * rise, 90f, WHITE, global * 0.2f);

        for (int i = 0; i < 44; i++) {
            // Each mote loops every 2600. The i * 0.6180339 offset staggers the phases so the
            // motes don't rise together, and the golden-angle sine spreads them across offsets of
            // 22 to 118 pixels from center.
            float t = (time / 2600f + i * 0.6180339f) % 1f;
            float x = cx + Mth.sin(i * GOLDEN_ANGLE) * (22f + (i % 7) * 16f);
            float y = height - t * height * 1.1f;
            LightFx.glow(graphics, x, y, 4f + (i % 3) * 3f, color, global * (1f - t) * 0.75f);
        }

        float halo = rise * Math.min(width, height) * 0.42f;
        LightFx.ring(graphics, cx, cy, halo, halo * 0.72f, color, global * 0.4f);
    }

    private static void demonLordSeed(GuiGraphics graphics, int width, int height, float cx, float cy,
                                      float time, float global, int color) {
        // The pulse swings from 0 to 1, so the seed breathes between 85% and 100% of 17% of the
        // smaller side.
        float pulse = 0.5f + 0.5f * Mth.sin(time / 320f);
        float seed = Math.min(width, height) * 0.17f * (0.85f + pulse * 0.15f);

        LightFx.glow(graphics, cx, cy, seed * 2.6f, seed * 2.2f, color, global * (0.18f + pulse * 0.12f));
        for (int r = 0; r < 3; r++) {
            // Three nested rings, each 20% smaller and dimmer, with alphas of 0.34, 0.26 and 0.18
            // times global.
            LightFx.ring(graphics, cx, cy, seed * (1f - r * 0.2f), seed * (0.85f - r * 0.17f), color, global * (0.34f - r * 0.08f));
        }

        for (int i = 0; i < 38; i++) {
            float t = (time / 1700f + i * 0.6180339f) % 1f;
            // Columns step 97 pixels and wrap at the width; Math.max keeps the modulus from being
            // zero when width is 0.
            float x = (i * 97) % Math.max(1, width);
            float y = t * height;
            // This is a triangle fade that peaks mid-screen: t = 0.25 gives 1 - 0.5 = 0.5, and t =
            // 0.5 gives 1.
            float fade = 1f - Math.abs(t - 0.5f) * 2f;
            LightFx.beam(graphics, x, y, 16f + (i % 4) * 8f, 3f, 90f, color, global * fade * 0.6f);
        }

        float sigil = ease(Mth.clamp(time / 1600f, 0f, 1f));
        // The six arcs, 60 apart, close in from 46% to 36% of the smaller side over 1600 while
        // they slowly rotate.
        float sigilRadius = Math.min(width, height) * (0.46f - 0.1f * sigil);
        for (int k = 0; k < 6; k++) {
            LightFx.arc(graphics, cx, cy, sigilRadius, k * 60f + time * 0.01f, 26f, 3f, color, global * 0.6f);
        }
    }

    private static void harvestFestival(GuiGraphics graphics, int width, int height, float cx, float cy,
                                        float time, float global, int color) {
        for (int i = 0; i < 70; i++) {
            float t = (time / 3200f + i * 0.6180339f) % 1f;
            float angle = i * GOLDEN_ANGLE + time * 0.00008f;
            // The motes converge on the center. At t = 0 they sit 62% of the larger side out, and
            // the eased distance falls to zero as t reaches 1, while their size shrinks and their
            // alpha grows.
            float dist = (1f - ease(t)) * Math.max(width, height) * 0.62f;
            float x = cx + Mth.cos(angle) * dist;
            float y = cy + Mth.sin(angle) * dist * 0.72f;
            LightFx.glow(graphics, x, y, 3f + (1f - t) * 6f, color, global * t * 0.8f);
        }

        float base = Math.min(width, height) * 0.3f;
        float open = ease(Mth.clamp(time / 2200f, 0f, 1f));
        for (int r = 0; r < 3; r++) {
            // Three rings open over 2200, with radii of 1, 1.42 and 1.84 times base.
            float radius = base * open * (1f + r * 0.42f);
            LightFx.ring(graphics, cx, cy, radius, radius * 0.7f, color, global * (0.36f - r * 0.09f));
        }

        float bloom = 0.5f + 0.5f * Mth.sin(time / 900f);
        LightFx.glow(graphics, cx, cy, width * 1.4f, height * 1.1f, color, global * 0.1f * bloom);
    }

    private static void radiant(GuiGraphics graphics, int width, int height, float cx, float cy,
                                float time, float global, int color, boolean searing) {
        float rise = ease(Mth.clamp(time / 900f, 0f, 1f));
        float span = Math.max(width, height) * 0.8f;

        for (int layer = 0; layer < 2; layer++) {
            // Layer 0 has 16 thick rays spinning one way, and layer 1 has 24 thinner, fainter rays
            // spinning the other way; each layer is spaced evenly around 360.
            int count = layer == 0 ? 16 : 24;
            float spin = time * (layer == 0 ? 0.009f : -0.006f);
            float thickness = layer == 0 ? 13f : 6f;
            float alpha = layer == 0 ? 0.42f : 0.24f;
            for (int i = 0; i < count; i++) {
                float angle = spin + 360f * i / count;
                LightFx.ray(graphics, cx, cy, span * rise, thickness, angle, color, global * alpha);
            }
        }

        float shock = Mth.clamp(time / 1500f, 0f, 1f);
        // The white shockwave expands over 1500 and is skipped once it finishes, when its alpha
        // would be zero.
        if (shock < 1f) {
            float r = ease(shock) * span;
            LightFx.ring(graphics, cx, cy, r, r * 0.72f, WHITE, global * (1f - shock) * 0.55f);
        }

        // The flare starts at full strength and fades linearly to nothing by 620. When searing is
        // true (TRUE_HERO), it uses white and a stronger alpha; otherwise it uses the accent
        // color.
        float flare = 1f - Mth.clamp(time / 620f, 0f, 1f);
        LightFx.glow(graphics, cx, cy, width * 1.8f, height * 1.5f, searing ? WHITE : color, global * flare * (searing ? 0.62f : 0.48f));
    }

    /**
     * Cubic ease-out, 1 - (1 - t)^3: t = 0.5 gives 0.875. It does no clamping, so each caller
     * clamps or bounds t first.
     */
    private static float ease(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }
}
