package dev.lorvoza.greatsage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The evolution announcement's backdrop: the {@link WorldCore} field gathers at the centre until
 * the answer is spoken, tightens and brightens until the climax, then breaks in a flash and a
 * shockwave that shakes the text for a moment.
 */
final class EvolutionFx {
    /** {@code #FFE9A8}: the evolution accent, the same gold AnnouncementOverlay uses. */
    static final int GOLD = 0xFFE9A8;
    /** How long the climax shake and shockwave last, in ms. */
    private static final float BREAK_MS = 900f;
    /** The strongest shake, in GUI pixels. */
    private static final float SHAKE = 5f;

    private EvolutionFx() {}

    /** The geodesic shell's unit vertices; RaphaelFx builds the one shell both effects share. */
    static float[][] geodesicVertices() {
        return RaphaelFx.SOLID;
    }

    /** The shell's edges as index pairs into {@link #geodesicVertices()}. */
    static int[][] geodesicEdges() {
        return RaphaelFx.EDGES;
    }

    /**
     * One frame, drawn additively around the screen centre. {@code alpha} is the announcement's
     * fade and {@code voice} (0..1) the speech level. Returns the shake, in pixels, that the
     * caller applies to the text.
     */
    static float render(GuiGraphics g, int width, int height, float timeMs, int answerAtMs, float climaxAtMs,
            float alpha, float voice) {
        float cx = width / 2f;
        float cy = height / 2f;
        float side = Math.min(width, height);
        // Math.max(1f, …) keeps a zero answer time, or a climax at the answer, from dividing by
        // zero. The phase then jumps straight from 0 to 1. With the answer at 2000 ms, gather is
        // 0.25 at 500 ms.
        float gather = Mth.clamp(timeMs / Math.max(1f, answerAtMs), 0f, 1f);
        float charge = Mth.clamp((timeMs - answerAtMs) / Math.max(1f, climaxAtMs - answerAtMs), 0f, 1f);
        // The field swells while gathering and draws in while charging; the fade shrinks it away.
        float radius = side * (0.16f + 0.12f * gather - 0.05f * charge) * alpha;
        LightFx.glow(g, cx, cy, radius * 3.2f, GOLD, alpha * (0.08f + 0.14f * charge));
        WorldCore.render(g, cx, cy, radius, timeMs, voice, charge);
        // WorldCore ends its own additive pass; the caller still draws additively after this.
        LightFx.beginAdditive();

        // broken runs 0..1 over the 900 ms after the climax, and there is no flash outside that
        // window. At 450 ms past the climax, fade is 0.5 and the shake is at most 5*0.25 = 1.25
        // px.
        float broken = (timeMs - climaxAtMs) / BREAK_MS;
        if (broken < 0f || broken >= 1f) {
            return 0f;
        }
        float fade = 1f - broken;
        LightFx.glow(g, cx, cy, side * (0.4f + broken), 0xFFFFFF, alpha * fade * fade * 0.7f);
        float wave = side * (0.2f + 0.9f * broken);
        LightFx.ring(g, cx, cy, wave, wave * 0.9f, GOLD, alpha * fade * 0.6f);
        // The squared fade makes the shake die off fast. sin(t*0.09) repeats about every 70 ms.
        return SHAKE * fade * fade * Mth.sin(timeMs * 0.09f) * alpha;
    }
}
