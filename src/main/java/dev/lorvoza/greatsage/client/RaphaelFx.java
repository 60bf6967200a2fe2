package dev.lorvoza.greatsage.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Procedural backdrops and effects drawn straight into the GUI: the screen field, the world machine,
 * the gold seal, sunlight, the rotating solid, the name scan and the shattering seal.
 */
final class RaphaelFx {

    static final int IVORY = 0xf4f0e4;
    static final int WHITE = 0xffffff;
    static final int TEAL = 0x3fa88c;
    static final int DEEP = 0x0a1428;
    static final int BLOOD = 0x9c1020;
    static final int GOLD = 0xf0a81c;
    static final int EMBER = 0x8a3a08;

    private static final int STARS = 260;
    private static final int STREAKS = 46;
    private static final int FLOATERS = 42;
    private static final int PLATES = 26;

    private static final float[][] STAR = new float[STARS][3];      // x, y, brightness
    private static final float[][] STREAK = new float[STREAKS][3];  // angle, length, width
    private static final float[][] FLOAT = new float[FLOATERS][6];  // x, y, width, height, drift, shape
    /** Haze tints for the screen variants. */
    private static final int[] VARIANTS = { TEAL, 0x3f84a8, 0x6a5fc0, 0xa05f98, 0x5fb068, 0xb09a5f, 0x4fa0b0 };

    static final float[][] SOLID;       // vertices on the unit sphere
    static final int[][] EDGES;
    private static final float[][] GLYPHS;      // strokes (x1, y1, x2, y2) in a unit cell

    static {
        // Fixed seeds give the same sky, streaks and floaters on every run; adding or reordering
        // draws shifts every value after them.
        Random r = new Random(0x5A9F_2C11L);
        for (int i = 0; i < STARS; i++) {
            STAR[i][0] = r.nextFloat();
            STAR[i][1] = r.nextFloat();
            STAR[i][2] = 0.25f + r.nextFloat() * 0.75f;
        }
        for (int i = 0; i < STREAKS; i++) {
            STREAK[i][0] = r.nextFloat() * 360f;
            STREAK[i][1] = 1.3f + r.nextFloat() * 1.4f;
            STREAK[i][2] = 0.7f + r.nextFloat() * 1.1f;
        }
        for (int i = 0; i < FLOATERS; i++) {
            FLOAT[i][0] = r.nextFloat();
            FLOAT[i][1] = r.nextFloat();
            FLOAT[i][2] = 0.012f + r.nextFloat() * 0.055f;
            FLOAT[i][3] = 0.008f + r.nextFloat() * 0.03f;
            FLOAT[i][4] = (r.nextFloat() - 0.5f) * 0.03f;
            FLOAT[i][5] = r.nextFloat();
        }

        // The twelve icosahedron vertices, normalised onto the unit sphere.
        float phi = 1.618034f;
        float[][] base = {
            {-1, phi, 0}, {1, phi, 0}, {-1, -phi, 0}, {1, -phi, 0},
            {0, -1, phi}, {0, 1, phi}, {0, -1, -phi}, {0, 1, -phi},
            {phi, 0, -1}, {phi, 0, 1}, {-phi, 0, -1}, {-phi, 0, 1}
        };
        List<float[]> pts = new ArrayList<>();
        for (float[] v : base) pts.add(unit(v));

        // Find the edge length, then add the midpoint of every edge, pushed out to the sphere.
        float shortest = Float.MAX_VALUE;
        for (int i = 0; i < base.length; i++)
            for (int j = i + 1; j < base.length; j++)
                shortest = Math.min(shortest, gap(pts.get(i), pts.get(j)));
        for (int i = 0; i < base.length; i++)
            for (int j = i + 1; j < base.length; j++)
                if (gap(pts.get(i), pts.get(j)) < shortest * 1.05f) {
                    float[] a = pts.get(i), b = pts.get(j);
                    pts.add(unit(new float[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] }));
                }
        SOLID = pts.toArray(new float[0][]);

        // Edges are discovered, not listed: every pair of vertices at about the nearest distance.
        float near = Float.MAX_VALUE;
        // The minimum is taken over all 42 points, so it is the distance from a vertex to an
        // adjacent midpoint, which is shorter than any original edge.
        for (int i = 0; i < SOLID.length; i++)
            for (int j = i + 1; j < SOLID.length; j++) near = Math.min(near, gap(SOLID[i], SOLID[j]));
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < SOLID.length; i++)
            for (int j = i + 1; j < SOLID.length; j++)
                if (gap(SOLID[i], SOLID[j]) < near * 1.18f) edges.add(new int[] { i, j });
        EDGES = edges.toArray(new int[0][]);

        // Twelve glyphs, two to four strokes each.
        GLYPHS = new float[12][];
        Random g = new Random(0x33C1_9A70L);
        for (int i = 0; i < GLYPHS.length; i++) {
            // Each glyph gets 2 to 4 strokes, four floats per stroke, so s.length is always a
            // multiple of 4.
            int n = 2 + g.nextInt(3);
            float[] s = new float[n * 4];
            for (int k = 0; k < n; k++) {
                float x1 = g.nextFloat(), y1 = g.nextFloat();
                s[k * 4] = x1;
                s[k * 4 + 1] = y1;
                s[k * 4 + 2] = g.nextFloat() < 0.6f ? x1 : g.nextFloat(); // often a vertical stroke
                s[k * 4 + 3] = g.nextFloat();
            }
            GLYPHS[i] = s;
        }
    }

    private RaphaelFx() {}

    /**
     * The dimension, drawn to fill a {@code w} by {@code h} rectangle at the current pose origin.
     *
     * @param red    use the red palette
     * @param scene  0 for the teal haze, otherwise picks a tint from {@link #VARIANTS}
     * @param detail share of stars, plates, streaks and floaters to draw
     */
    static void field(GuiGraphics g, int w, int h, float t, boolean red, int scene, float detail) {
        float cx = w / 2f, cy = h / 2f;
        float span = Math.max(w, h);
        // Scene 0 maps to TEAL and scene 7 wraps to VARIANTS[0], which is also TEAL; negative
        // scenes would index out of range.
        int haze = red ? BLOOD : (scene == 0 ? TEAL : VARIANTS[scene % VARIANTS.length]);

        g.fill(0, 0, w, h, 0xff000000 | (red ? 0x2a0308 : DEEP));
        stars(g, w, h, t, detail);

        LightFx.beginAdditive();

        // Drifting clouds of the screen's own hue.
        for (int i = 0; i < 4; i++) {
            float p = t * (0.11f + i * 0.04f) + i * 1.9f;
            float px = cx + Mth.cos(p) * w * 0.28f;
            float py = cy + Mth.sin(p * 0.8f) * h * 0.24f;
            LightFx.glow(g, px, py, w * 0.95f, h * 0.85f, haze, 0.16f);
        }

        // Long, thin, slowly revolving streaks; skipped at low detail.
        if (detail > 0.35f) {
            for (float[] s : STREAK) {
                LightFx.ray(g, cx, cy, span * s[1], s[2], s[0] + t * 3.5f, WHITE, 0.30f);
            }
        }

        plates(g, cx, cy, span, t, scene, detail);

        // Three ivory rings: a doubled outer one and an inner one.
        float big = span * 0.40f;
        LightFx.ring(g, cx, cy, big, big * 0.86f, IVORY, 0.85f);
        LightFx.ring(g, cx, cy, big * 0.995f, big * 0.855f, IVORY, 0.55f);
        LightFx.ring(g, cx, cy, big * 0.66f, big * 0.60f, IVORY, 0.7f);

        core(g, cx, cy, span, t, red);

        LightFx.endAdditive(g);
        if (detail > 0.35f) {
            floaters(g, w, h, t);
            // Chromatic misregistration at the rim.
            fringe(g, cx, cy, big);
        }
    }

    // --- the backdrop ---------------------------------------------------------------------------

    private static void stars(GuiGraphics g, int w, int h, float t, float detail) {
        // Fewer stars at lower detail, but never under forty.
        int count = Math.max(40, Math.round(STARS * detail));
        for (int i = 0; i < count; i++) {
            float[] s = STAR[i];
            float a = 0.35f + 0.65f * s[2] * (0.7f + 0.3f * Mth.sin(t * 1.4f + i)); // twinkle
            int c = Math.round(a * 0xbe);
            int x = Math.round(s[0] * w), y = Math.round(s[1] * h);
            g.fill(x, y, x + 1, y + 1, (c << 24) | 0xe8f4ff);
        }
    }

    private static void plates(GuiGraphics g, float cx, float cy, float span, float t, int scene,
                               float detail) {
        // The plate count is (26 + (scene % 5) * 4) times detail, at least 8; for example, scene 3
        // at detail 0.55 gives round(38 * 0.55) = 21 plates per ring.
        int count = Math.max(8, Math.round((PLATES + scene % 5 * 4) * detail));
        // Two rings of plates, counter-rotating.
        for (int ring = 0; ring < 2; ring++) {
            float rr = span * (0.28f + ring * 0.13f);
            float squash = 0.84f - ring * 0.05f;     // seen from above, not face-on
            float spin = t * (ring == 0 ? 0.30f : -0.21f);
            for (int i = 0; i < count; i++) {
                float a = (float) (Math.PI * 2 * i / count) + spin;
                // Near plates bright and large, far plates dim and small.
                float depth = 0.35f + 0.65f * (Mth.sin(a) + 1f) * 0.5f;
                LightFx.beam(g, cx + Mth.cos(a) * rr, cy + Mth.sin(a) * rr * squash,
                        span * 0.055f * depth, span * 0.026f * depth, (float) Math.toDegrees(a) + 90f,
                        IVORY, 0.55f * depth);
            }
        }
    }

    private static void core(GuiGraphics g, float cx, float cy, float span, float t, boolean red) {
        float pulse = 0.92f + 0.08f * Mth.sin(t * 3.0f);
        // The glowing body at the centre.
        LightFx.glow(g, cx, cy, span * 0.34f * pulse, red ? 0xff6a6a : 0xcff4e0, 0.35f);
        LightFx.glow(g, cx, cy, span * 0.17f * pulse, WHITE, 0.75f);
        LightFx.glow(g, cx, cy, span * 0.075f * pulse, WHITE, 1.0f);
        // Faint rays, short and many.
        for (int i = 0; i < 28; i++) {
            LightFx.ray(g, cx, cy, span * (0.13f + (i % 5) * 0.05f), 1.2f, i * 12.9f + t * 8f, WHITE, 0.45f);
        }
    }

    private static void floaters(GuiGraphics g, int w, int h, float t) {
        for (float[] f : FLOAT) {
            // The modulo wraps x over 1.2 widths, shifted by -0.1, so floaters leave one side and
            // come back slightly off-screen at the other, whichever way they drift.
            float x = (((f[0] + f[4] * t) % 1.2f + 1.2f) % 1.2f - 0.1f) * w;
            float y = f[1] * h;
            int x0 = Math.round(x), y0 = Math.round(y);
            int x1 = Math.round(x + w * f[2]), y1 = Math.round(y + h * f[3]);
            // Solid block, outline, or ruled block.
            if (f[5] < 0.3f) {
                g.fill(x0, y0, x1, y1, 0xcce8f4ff);
            } else if (f[5] < 0.7f) {
                g.fill(x0, y0, x1, y0 + 1, 0xaac9dcf0);
                g.fill(x0, y1 - 1, x1, y1, 0xaac9dcf0);
                g.fill(x0, y0, x0 + 1, y1, 0xaac9dcf0);
                g.fill(x1 - 1, y0, x1, y1, 0xaac9dcf0);
            } else {
                g.fill(x0, y0, x1, y1, 0x55e8f4ff);
                for (int k = 1; k < 4; k++) {
                    int ly = y0 + (y1 - y0) * k / 4;
                    g.fill(x0 + 1, ly, x1 - 1, ly + 1, 0xaae8f4ff);
                }
            }
        }
    }

    private static void fringe(GuiGraphics g, float cx, float cy, float r) {
        LightFx.beginAdditive();
        LightFx.ring(g, cx - 3f, cy, r * 1.01f, r * 0.87f, 0xff3020, 0.30f);
        LightFx.ring(g, cx + 3f, cy, r * 0.99f, r * 0.85f, 0x30e0ff, 0.30f);
        LightFx.endAdditive(g);
    }

    // --- screens --------------------------------------------------------------------------------

    /**
     * One screen: an ivory frame around a scissored {@link #field}, with a thin gold rule and, at
     * high detail, small tags along the sides.
     */
    static void viewport(GuiGraphics g, int x0, int y0, int x1, int y1, float t, boolean red, int scene,
                         float detail) {
        int w = x1 - x0, h = y1 - y0;
        // The frame is at least 2 px wide; for example, a 300-px-wide screen gets round(7.8) = 8.
        int inset = Math.max(2, Math.round(w * 0.026f));

        g.fill(x0, y0, x1, y1, 0xFFF4F0E4);

        int bx0 = x0 + inset, by0 = y0 + inset, bx1 = x1 - inset, by1 = y1 - inset;
        // The scissor and the translation must be undone in reverse order: pop the pose before
        // disabling the scissor, as done below.
        g.enableScissor(bx0, by0, bx1, by1);
        g.pose().pushPose();
        g.pose().translate(bx0, by0, 0);

        field(g, bx1 - bx0, by1 - by0, t, red, scene, detail);

        g.pose().popPose();
        g.disableScissor();

        // A thin gold rule around the inner picture.
        int frame = 0xffd79a3a;
        g.fill(bx0 - 1, by0 - 1, bx1 + 1, by0, frame);
        g.fill(bx0 - 1, by1, bx1 + 1, by1 + 1, frame);
        g.fill(bx0 - 1, by0 - 1, bx0, by1 + 1, frame);
        g.fill(bx1, by0 - 1, bx1 + 1, by1 + 1, frame);
        if (detail > 0.5f) tags(g, x0, y0, x1, y1, inset);
    }

    /** The little tags along each screen's frame. */
    private static void tags(GuiGraphics g, int x0, int y0, int x1, int y1, int inset) {
        int h = y1 - y0;
        for (int i = 0; i < 6; i++) {
            // Six tags down each of the left and right edges.
            int ty = y0 + Math.round(h * (0.09f + i * 0.145f));
            int th = Math.round(h * 0.085f);
            for (int side = 0; side < 2; side++) {
                int tx = side == 0 ? x0 + inset / 5 : x1 - inset * 4 / 5;
                int tw = inset * 3 / 5;
                g.fill(tx, ty, tx + tw, ty + th, 0xff121a2c);
                // a few lines standing in for tiny text
                for (int k = 0; k < 5; k++) {
                    int ly = ty + th * (2 + k * 3) / 20;
                    g.fill(tx + inset / 6, ly, tx + inset * (3 + k % 3 * 2) / 10, ly + 1, 0xffc9d8ee);
                }
            }
        }
    }

    /**
     * A grid of screens. When {@code breaking} is set, cells turn red one by one in reading order
     * as {@code phase} grows past 22 per cell.
     */
    static void grid(GuiGraphics g, int w, int h, int cols, int rows,
                     float t, boolean breaking, float phase, boolean coloured) {
        float cw = (float) w / cols, ch = (float) h / rows;
        // Fewer details the more cells there are.
        float detail = cols <= 2 ? 1f : cols <= 5 ? 0.55f : 0.2f;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Cell index times 22 is the threshold: cell 0 turns red as soon as phase is
                // positive, cell 3 once phase passes 66.
                boolean red = breaking && phase > (x + y * cols) * 22f;
                // The scene ranges over 1 to 7, never 0, so coloured grids always use a tint from
                // VARIANTS rather than the plain teal.
                int scene = coloured ? 1 + (x * 3 + y * 5) % 7 : 0;
                viewport(g, Math.round(x * cw), Math.round(y * ch),
                        Math.round((x + 1) * cw), Math.round((y + 1) * ch), t + (x + y) * 0.17f, red,
                        scene, detail);
            }
        }
    }

    // --- letterbox ------------------------------------------------------------------------------

    /** A black band across the middle that opens with {@code open01}, bowed slightly at the centre. */
    static void archBand(GuiGraphics g, int w, int h, float open01) {
        // At open01 of 0 or less nothing is drawn; at 1 the band covers 68% of the height, plus
        // the bow.
        if (open01 <= 0f) return;
        float half = h * 0.34f * open01;
        float centre = h * 0.5f;
        float bow = h * 0.026f;
        for (int x = 0; x < w; x++) {
            float d = (x / (float) w - 0.5f) * 2f;
            // The bow is largest at the centre column (d = 0) and falls to zero at the edges, so
            // the band bulges outward in the middle.
            int s = Math.max(0, Math.round(centre - half - bow * (1f - d * d)));
            int e = Math.min(h, Math.round(centre + half + bow * (1f - d * d)));
            g.fill(x, s, x + 1, e, 0xFF000000);
        }
    }

    // --- diamonds -------------------------------------------------------------------------------

    /** A three-layer bevelled diamond outline with small flares at its side corners. */
    private static void bevelDiamond(GuiGraphics g, float cx, float cy, float r, float k) {
        LightFx.beginAdditive();
        for (int layer = 0; layer < 3; layer++) {
            float rr = r * (1f + (layer - 1) * 0.045f);
            float w2 = rr * 0.92f;
            int c = layer == 0 ? 0x7A3A08 : layer == 1 ? GOLD : 0xFFF0C0;
            float th = layer == 1 ? 5f : 2.6f;
            float a = k * (layer == 1 ? 0.95f : 0.7f);
            LightFx.stroke(g, cx, cy - rr, cx + w2, cy, th, c, a);
            LightFx.stroke(g, cx + w2, cy, cx, cy + rr, th, c, a);
            LightFx.stroke(g, cx, cy + rr, cx - w2, cy, th, c, a);
            LightFx.stroke(g, cx - w2, cy, cx, cy - rr, th, c, a);
        }
        // two flares at each of the left and right corners
        for (int s = 0; s < 2; s++) {
            float sx = cx + (s == 0 ? -1 : 1) * r * 0.92f;
            float l = r * 0.16f;
            LightFx.stroke(g, sx, cy - l, sx + (s == 0 ? l : -l) * 0.5f, cy - l * 1.4f, 3f, 0xFFF0C0, 0.8f * k);
            LightFx.stroke(g, sx, cy + l, sx + (s == 0 ? l : -l) * 0.5f, cy + l * 1.4f, 3f, 0xFFF0C0, 0.8f * k);
        }
        LightFx.endAdditive(g);
    }

    /** Two nested ivory diamond outlines, scaled by {@code scale}. */
    static void diamondCard(GuiGraphics g, float cx, float cy, float r, float scale, float alpha) {
        LightFx.beginAdditive();
        for (int layer = 0; layer < 2; layer++) {
            float rr = r * scale * (layer == 0 ? 1f : 0.8f);
            float w = (layer == 0 ? 2.4f : 3.6f);
            float ww = rr * 0.78f;
            LightFx.stroke(g, cx, cy - rr, cx + ww, cy, w, IVORY, alpha);
            LightFx.stroke(g, cx + ww, cy, cx, cy + rr, w, IVORY, alpha);
            LightFx.stroke(g, cx, cy + rr, cx - ww, cy, w, IVORY, alpha);
            LightFx.stroke(g, cx - ww, cy, cx, cy - rr, w, IVORY, alpha);
        }
        LightFx.endAdditive(g);
    }

    // --- world machine --------------------------------------------------------------------------

    /**
     * Six counter-rotating half rings of tablets arching over a glowing centre. GUI y runs down the
     * screen, so a tablet at angle a sits at {@code cy - sin(a) * r}.
     */
    static void worldMachine(GuiGraphics g, int w, int h, float t, float proximity) {
        float cx = w / 2f;
        float cy = h * 0.56f;
        float span = Math.max(w, h) * (0.9f + proximity * 0.35f);

        g.fill(0, 0, w, h, 0xff01030a);

        stars(g, w, h, t, 0.7f);       // a sparser sky than the field

        // Outermost band first, so the inner ones are drawn on top.
        for (int band = 5; band >= 0; band--) {
            float r = span * (0.2f + band * 0.085f);
            int count = 12 + band * 5;
            float turn = t * (band % 2 == 0 ? 0.035f : -0.028f) + band * 0.5f;
            for (int i = 0; i < count; i++) {
                // The half-step offset keeps tablets off the exact ends of each half ring; the
                // turn then carries them around the full circle.
                float angle = (float) (Math.PI * (i + 0.5) / count) + turn;
                float gx = cx - Mth.cos(angle) * r;
                float gy = cy - Mth.sin(angle) * r * 0.92f;
                // Tablets more than 5% below the bottom edge are skipped.
                if (gy > h * 1.05f) continue;

                // Inner bands count as nearer: with span S, band 0 (r = 0.2S) gives 0.68, and band
                // 5 (r = 0.625S) falls below zero and is clamped to 0.08.
                float distNorm = Mth.clamp(1f - r / (span * 0.62f), 0.08f, 1f);
                float tw = span * 0.052f;
                float th = span * 0.030f;
                // Tablets lie along the ring's tangent.
                tablet(g, gx, gy, tw, th, (float) Math.toDegrees(angle) + 90f, distNorm, i * 3 + band);
            }
        }

        // The glowing centre.
        LightFx.beginAdditive();
        float tr = span * 0.155f;
        LightFx.glow(g, cx, cy, tr * 2.1f, 0x0a1730, 0.85f);
        LightFx.glow(g, cx, cy, tr * 1.3f, 0x17325e, 0.75f);
        LightFx.glow(g, cx - tr * 0.30f, cy - tr * 0.34f, tr * 0.90f, 0x4a80cc, 0.42f);
        LightFx.glow(g, cx + tr * 0.44f, cy + tr * 0.30f, tr * 0.26f, 0xbfe0ff, 0.55f);
        LightFx.glow(g, cx, cy + tr * 0.92f, tr * 0.14f, 0xfff4d0, 0.80f);
        LightFx.endAdditive(g);
    }

    /** A carved tablet: a stone slab, a lit top edge, a shadowed bottom, and a glyph when near. */
    private static void tablet(GuiGraphics g, float cx, float cy, float w, float h, float angle,
                               float near01, int symbol) {
        // Opacity follows nearness, so far tablets blend into the sky.
        int bevel = Mth.clamp(Math.round(near01 * 250f), 0, 255) << 24;
        int stone = near01 > 0.6f ? 0xC6CEDC : near01 > 0.32f ? 0x707A8E : 0x272E3E;
        int x0 = Math.round(cx - w * 0.5f), y0 = Math.round(cy - h * 0.5f);
        int x1 = Math.round(cx + w * 0.5f), y1 = Math.round(cy + h * 0.5f);
        // Tiny tablets can round to zero width or height and are skipped.
        if (x1 <= x0 || y1 <= y0) return;    // too small to draw

        g.fill(x0, y0, x1, y1, bevel | stone);
        // a lit top edge and a shadowed bottom
        int l = Mth.clamp(Math.round(near01 * 200f), 0, 255) << 24;
        g.fill(x0, y0, x1, y0 + 1, l | 0xeaf0fa);
        g.fill(x0, y1 - 1, x1, y1, l | 0x121824);

        if (near01 > 0.36f) {                // glyphs only on the nearer tablets
            glyph(g, cx, cy, h * 0.66f, 0f, symbol, near01 * 0.7f);
        }
    }

    // --- gold seal and sunlight -----------------------------------------------------------------

    /**
     * The gold seal: rotating bands of gold plates, rays, an orbiting glyph ribbon and two rings,
     * optionally with a landing diamond and a bright core.
     *
     * @param k         how solidly the gold is present
     * @param shock     landing progress of the diamond; 0 hides it
     * @param brightCore whether the bright core ring and glow are drawn
     */
    static void goldSeal(GuiGraphics g, int w, int h, float t, float k, float shock, boolean brightCore) {
        float cx = w / 2f, cy = h * 0.48f;
        float span = Math.max(w, h);

        g.fill(0, 0, w, h, 0xff8a3a08);
        g.fillGradient(0, 0, w, h, 0xaad06a10, 0xe61a0800);

        LightFx.beginAdditive();
        // Three counter-rotating bands of gold plates.
        for (int p = 0; p < 3; p++) {
            float r0 = span * (0.20f + p * 0.16f);
            float len = span * (0.10f + p * 0.045f);
            int n = 34 + p * 16;
            float rot = t * (p % 2 == 0 ? 0.045f : -0.032f);
            for (int i = 0; i < n; i++) {
                float a = (float) (Math.PI * 2 * i / n) + rot;
                float rr = r0 + len * 0.5f;
                int c = p == 1 ? 0xc97a18 : 0x8a4a0c;
                LightFx.beam(g, cx + Mth.cos(a) * rr, cy + Mth.sin(a) * rr, len,
                        span * (0.010f + p * 0.004f), (float) Math.toDegrees(a), c, k * 0.55f);
            }
        }
        // Thin bright rays from the centre.
        for (int i = 0; i < 170; i++) {
            float a = i * 2.12f + t * 1.4f;
            LightFx.ray(g, cx, cy, span * (0.45f + 0.6f * Mth.sin(i * 2.3f)) * k,
                    0.9f + (i % 4) * 0.7f, a, (i % 6 == 0) ? 0xFFEEC0 : GOLD, 0.13f * k);
        }
        // Glyph ribbon orbiting the centre.
        for (int i = 0; i < 44; i++) {
            float a = (float) (Math.PI * 2 * i / 44.0) + t * 0.09f;
            float rr = span * 0.335f;
            glyph(g, cx + Mth.cos(a) * rr, cy + Mth.sin(a) * rr, span * 0.052f,
                    a + (float) (Math.PI / 2), i % 12, 0.6f * k);
        }
        // Two thin gold rings.
        LightFx.ring(g, cx, cy, span * 0.395f, span * 0.395f, 0xffd980, 0.32f * k);
        LightFx.ring(g, cx, cy, span * 0.275f, span * 0.275f, 0xffd980, 0.26f * k);
        LightFx.endAdditive(g);

        // The diamond enters large and decelerates into place, then a ring bursts outward.
        if (shock > 0f) {
            // This is an ease-out: the diamond starts at 2.9 times its size and settles to 1.0;
            // once ease passes 0.55, a ring expands and fades to zero.
            float ease = 1f - (float) Math.pow(1f - shock, 5f);
            float scale = 1f + 1.9f * (1f - ease);
            bevelDiamond(g, cx, cy, Math.min(w, h) * 0.40f * scale, k * ease);
            if (ease > 0.55f) {
                float burst = (ease - 0.55f) / 0.45f;
                LightFx.beginAdditive();
                LightFx.ring(g, cx, cy, span * (0.2f + burst * 0.55f), span * (0.2f + burst * 0.55f),
                        0xfff4d0, 0.55f * (1f - burst));
                LightFx.endAdditive(g);
            }
        }

        // A bright ring around a glowing core.
        if (brightCore) {
            LightFx.beginAdditive();
            LightFx.ring(g, cx, cy, span * 0.085f, span * 0.085f, 0xfff4d0, 0.95f * k);
            LightFx.glow(g, cx, cy, span * 0.15f, 0xffc840, 0.7f * k);
            LightFx.glow(g, cx, cy, span * 0.065f, 0xfff8e0, 1f * k);
            LightFx.endAdditive(g);
        }
    }

    /**
     * Shafts of light pouring in from above, with rising motes, gathering into a bright point at
     * the centre as {@code converge01} climbs.
     */
    static void sunlight(GuiGraphics g, int w, int h, float t, float k, float converge01) {
        float cx = w / 2f, cy = h * 0.46f;
        float span = Math.max(w, h);
        // sourceY rises from 0.55h above the top edge toward 0.05h above it as the shafts converge, so
        // their source comes down as they gather.
        final float sourceY = -h * (0.55f - 0.5f * converge01);   // light source above the top edge

        g.fill(0, 0, w, h, 0xFF000000);
        g.fillGradient(0, 0, w, h, argb(0xfff6e2, 0.92f * k), argb(0xe8a64a, 0.72f * k));
        LightFx.beginAdditive();
        for (int i = 0; i < 26; i++) {
            float bx = (i / 25f - 0.5f) * w * 1.9f;
            // converge01 collapses the fan toward centre
            float x = cx + bx * (1f - converge01 * 0.92f);
            float drift = Mth.sin(t * 0.5f + i * 1.7f) * w * 0.012f;
            float width = w * (0.045f + 0.055f * Math.abs(Mth.sin(i * 2.1f))) * (1f - converge01 * 0.55f);
            LightFx.stroke(g, cx + (x - cx) * 0.12f + drift, sourceY, x + drift * 2f, cy + h * 0.75f,
                    width, 0xfff6dc,
                    (0.10f + 0.09f * Math.abs(Mth.sin(i * 3.3f))) * k);
        }
        // Motes rising from the bottom, fading in and out.
        for (int i = 0; i < 70; i++) {
            // Each mote loops bottom to top every 20 time units; sin(f * pi) fades it in at the
            // bottom and out at the top.
            float f = (t * 0.05f + i * 0.137f) % 1f;
            float x = cx + Mth.sin(i * 12.9898f) * w * 0.52f * (1f - converge01 * 0.85f);
            float y = h * (1.05f - f * 1.1f);
            LightFx.glow(g, x, y, 1.4f + (i % 3), 0xfffff0, 0.3f * k * Mth.sin(f * 3.1416f));
        }
        // The light condensing at the focal point as converge01 climbs.
        LightFx.glow(g, cx, cy, span * (0.42f - 0.16f * converge01), 0xfff8e4, (0.35f + 0.45f * converge01) * k);
        LightFx.glow(g, cx, cy, span * (0.05f + 0.14f * (1f - converge01)), 0xffffff, (0.30f + 0.65f * converge01) * k);
        if (converge01 > 0.3f) {
            // The rays only appear once converge01 passes 0.3, with rayGrowth going from 0 up to 1 at
            // full convergence.
            float rayGrowth = (converge01 - 0.3f) / 0.7f;
            for (int i = 0; i < 90; i++) {
                float a = i * 2.4f + t * 0.9f;
                LightFx.ray(g, cx, cy, span * 0.55f * rayGrowth, 1f + i % 3, a, 0xfff4cc, 0.12f * rayGrowth * k);
            }
        }

        LightFx.endAdditive(g);
    }

    private static int argb(int rgb, float alpha) {
        // Alpha is clamped to 0 to 255 and placed above the 24-bit colour, which is masked so
        // stray high bits cannot leak into the alpha.
        return Mth.clamp(Math.round(alpha * 255f), 0, 255) << 24 | rgb & 0xffffff;
    }

    // --- the rotating solid ---------------------------------------------------------------------

    static void raphaelCore(GuiGraphics g, float cx, float cy, float r, float t, float alpha) {
        raphaelCore(g, cx, cy, r, t, alpha, 1f);
    }

    /**
     * Two nested wireframe copies of the solid turning against each other, three tilted rings of
     * glyphs around them, and a glowing heart.
     *
     * @param build how far the solid has assembled, from the bottom up
     */
    static void raphaelCore(GuiGraphics g, float cx, float cy, float r, float t, float alpha, float build) {
        float yaw = t * 0.17f;
        float pitch = 0.38f + Mth.sin(t * 0.09f) * 0.26f;
        LightFx.beginAdditive();
        for (int layer = 0; layer < 2; layer++) {
            float rr = r * (layer == 0 ? 1f : 0.62f);
            float ly = yaw * (layer == 0 ? 1f : -1.6f) + layer * 0.9f;
            float lp = pitch * (layer == 0 ? 1f : -0.8f);
            int tint = layer == 0 ? 0xFFF0C0 : WHITE;
            // The projected copy is made fresh for each layer, because each layer turns by its own
            // yaw and pitch.
            float[][] view = new float[SOLID.length][3];
            for (int i = 0; i < SOLID.length; i++) {
                project(SOLID[i], ly, lp, view[i]);
            }
            // Parts above the build line are not drawn yet; nearer parts are brighter.
            for (int[] e : EDGES) {
                float[] a = view[e[0]], b = view[e[1]];
                // Rise is 0 at the bottom of the unit sphere (y = 1) and 1 at its top; scaling
                // build by 1.2 makes the solid fully drawn by build ≈ 0.83.
                float rise = 1f - ((a[1] + b[1]) * 0.5f + 1f) * 0.5f;
                if (rise > build * 1.2f) continue;
                float depth = (a[2] + b[2]) * 0.5f;
                float w = 0.18f + 0.82f * (depth + 1f) * 0.5f;
                LightFx.stroke(g, cx + a[0] * rr, cy + a[1] * rr, cx + b[0] * rr, cy + b[1] * rr, 0.9f, tint,
                        alpha * (layer == 0 ? 0.5f : 0.36f) * w);
            }
            for (float[] v : view) {
                if (1f - (v[1] + 1f) * 0.5f > build * 1.2f) continue;
                float w = 0.25f + 0.75f * (v[2] + 1f) * 0.5f;
                LightFx.glow(g, cx + v[0] * rr, cy + v[1] * rr, 2.6f * w, 0xFFFCE8, alpha * 0.5f * w);
            }
        }
        // Three tilted glyph rings; the far side fades and the farthest glyphs are skipped.
        for (int band = 0; band < 3; band++) {
            float inc = band * 1.05f;
            float node = band * 2.1f;
            float rr = 1.3f + band * 0.15f;
            int count = 28 + band * 6;
            float spin = t * (band % 2 == 0 ? 0.31f : -0.24f);
            float[] local = new float[3];
            float[] out = new float[3];
            for (int i = 0; i < count; i++) {
                float ang = (float) (Math.PI * 2 * i / count) + spin;
                onRing(local, ang, inc, node, rr);
                project(local, yaw, pitch, out);
                float w = 0.15f + 0.85f * (out[2] + 1f) * 0.5f;
                // A w below 0.22 means out[2] is under about -0.84, which puts the glyph at the
                // very back of the ring.
                if (w < 0.22f) continue;
                glyph(g, cx + out[0] * r, cy + out[1] * r, r * 0.075f * w, ang + (float) (Math.PI / 2),
                        (i * 5 + band) % 12, alpha * 0.8f * w);
            }
        }
        float pulse = 0.92f + 0.08f * Mth.sin(t * 1.7f);
        LightFx.glow(g, cx, cy, r * 0.28f * pulse, 0xFFD060, alpha * 0.45f);
        LightFx.glow(g, cx, cy, r * 0.12f * pulse, 0xFFFCE8, alpha * 0.9f);
        LightFx.endAdditive(g);
    }

    /** A point on a circle of radius {@code r}, tilted by {@code inc} and turned by {@code node}. */
    private static void onRing(float[] out, float angle, float inc, float node, float r) {
        float x = Mth.cos(angle) * r;
        float y = Mth.sin(angle) * r;
        // The circle is tilted about x by inc before it is turned about the z axis by node.
        float z = y * Mth.sin(inc);
        y *= Mth.cos(inc);
        out[0] = x * Mth.cos(node) - y * Mth.sin(node);
        out[1] = x * Mth.sin(node) + y * Mth.cos(node);
        out[2] = z;
    }

    /** Rotates {@code v} by yaw, then pitch; out[2] is the depth toward the viewer. */
    private static void project(float[] v, float yaw, float pitch, float[] out) {
        // Yaw turns about the y axis, then pitch tilts about x; out[2] at +1 means facing the
        // viewer.
        float cosY = Mth.cos(yaw);
        float sinY = Mth.sin(yaw);
        float x = v[0] * cosY - v[2] * sinY;
        float z = v[0] * sinY + v[2] * cosY;
        float cosP = Mth.cos(pitch);
        float sinP = Mth.sin(pitch);
        out[0] = x;
        out[1] = v[1] * cosP - z * sinP;
        out[2] = v[1] * sinP + z * cosP;
    }

    private static float[] unit(float[] v) {
        float l = Mth.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A zero vector would give NaN; the inputs here are never zero.
        return new float[] { v[0] / l, v[1] / l, v[2] / l };
    }

    private static float gap(float[] a, float[] b) {
        float dx = a[0] - b[0];
        float dy = a[1] - b[1];
        float dz = a[2] - b[2];
        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static void glyph(GuiGraphics g, float cx, float cy, float size, float angle, int which, float a) {
        float cos = Mth.cos(angle), sin = Mth.sin(angle);
        // The modulo lets any non-negative symbol index pick a glyph, for example symbol 17 picks
        // glyph 5; a negative index would throw.
        float[] s = GLYPHS[which % GLYPHS.length];
        for (int i = 0; i < s.length; i += 4) {
            float x1 = (s[i] - 0.5f) * size, y1 = (s[i + 1] - 0.5f) * size;
            float x2 = (s[i + 2] - 0.5f) * size, y2 = (s[i + 3] - 0.5f) * size;
            LightFx.stroke(g, cx + x1 * cos - y1 * sin, cy + x1 * sin + y1 * cos,
                    cx + x2 * cos - y2 * sin, cy + x2 * sin + y2 * cos,
                    Math.max(1.5f, size * 0.13f), 0xFFE8A0, a);
        }
    }

    // --- name scan and seal ---------------------------------------------------------------------

    /**
     * A bordered box the names scroll through, stopping on the last one. Once {@code hit01} is
     * positive, the border and the last name blink.
     *
     * @param scanTime elapsed time of the scan
     * @param span   time the scroll takes to reach the last name
     */
    static void scanBox(GuiGraphics g, int w, int h, List<String> names, float scanTime, float span,
                        float hit01) {
        Font font = Minecraft.getInstance().font;
        int bw = Math.round(Math.min(w * 0.52f, 460f));
        int bh = Math.round(h * 0.15f);
        int x0 = w / 2 - bw / 2, y0 = Math.round(h * 0.40f);
        int x1 = x0 + bw, y1 = y0 + bh;
        // The blink toggles every 110 units of scanTime: with scanTime at 0 to 109 the border is
        // green, at 110 to 219 ivory, and so on; the last name in the list uses the same test, so
        // both blink together.
        int border = hit01 > 0f && ((int) (scanTime / 110f)) % 2 == 0 ? 0xFF8FE0A0 : 0xFFF4F0E4;

        g.fill(x0, y0, x1, y1, 0xF0000000);
        g.fill(x0, y0, x1, y0 + 2, border);
        g.fill(x0, y1 - 2, x1, y1, border);
        g.fill(x0, y0, x0 + 2, y1, border);
        g.fill(x1 - 2, y0, x1, y1, border);

        // The last name rides the bottom of the list, so it stops in the centre.
        float step = bh * 0.62f;
        // Scroll is linear in scanTime/span, so the last name reaches the centre line exactly when
        // scanTime equals span; it is not clamped, so a larger scanTime carries it on past the centre
        // until a positive hit01 pins it there.
        float scroll = hit01 > 0f ? (names.size() - 1) * step : scanTime / span * (names.size() - 1) * step;
        g.enableScissor(x0 + 2, y0 + 2, x1 - 2, y1 - 2);
        for (int n = 0; n < names.size(); n++) {
            float y = y0 + bh * 0.5f - 4f + n * step - scroll;
            // Names more than one step above the box or below its bottom edge are skipped; the
            // scissor clips the ones partly inside.
            if (y < y0 - step || y > y1) continue;
            // Alpha runs from 80 for a name one step or more off the centre line to 255 for a name
            // on it.
            float near = 1f - Math.min(1f, Math.abs(y - (y0 + bh * 0.5f - 4f)) / step);
            boolean isYou = n == names.size() - 1;
            int col = isYou && hit01 > 0f && ((int) (scanTime / 110f)) % 2 == 0
                    ? 0xFF8FE0A0 : (Math.round(80f + 175f * near) << 24) | 0xF4F0E4;
            g.drawCenteredString(font, names.get(n), w / 2, Math.round(y), col);
        }
        g.disableScissor();
        // Short marks above and below the centre line at both ends.
        int mid = Math.round(y0 + bh * 0.5f);
        g.fill(x0 + 6, mid - 9, x0 + 18, mid - 8, 0x99F4F0E4);
        g.fill(x1 - 18, mid - 9, x1 - 6, mid - 8, 0x99F4F0E4);
        g.fill(x0 + 6, mid + 8, x0 + 18, mid + 9, 0x99F4F0E4);
        g.fill(x1 - 18, mid + 8, x1 - 6, mid + 9, 0x99F4F0E4);
    }

    /**
     * A labelled diamond seal slams in, cracks spread from its centre as {@code splitAt} nears, and
     * after that it bursts into spinning shards.
     */
    static void shatterSeal(GuiGraphics g, int w, int h, String label, float t, float splitAt) {
        // Time runs slower after the break.
        if (t > splitAt) t = splitAt + (t - splitAt) * 0.3f;
        float cx = w / 2f, cy = h * 0.46f;
        float r = Math.min(w, h) * 0.30f;
        Font font = Minecraft.getInstance().font;

        g.fill(0, 0, w, h, 0xFF04060C);
        stars(g, w, h, t / 1000f, 0.6f);

        // The shards take 1400 units of slowed time (about 4667 of real t) to go from the break to
        // their end state, then stay there.
        float after = Mth.clamp((t - splitAt) / 1400f, 0f, 1f);
        if (after <= 0f) {
            // the seal shrinks into place
            float land = Mth.clamp(t / 240f, 0f, 1f);
            // Scale starts at 2.3 and eases out to 1.0 over the first 240 units; the fifth-power
            // ease does most of the shrinking early.
            float sc = 2.3f - 1.3f * (1f - (float) Math.pow(1f - land, 5f));
            float rr = r * sc;
            float ww = rr * 0.80f;
            // The dark fill is drawn one row at a time, narrowing linearly from the centre to the
            // top and bottom points, so it matches the diamond outline.
            for (int yy = Math.round(cy - rr); yy < cy + rr; yy++) {
                float d = 1f - Math.abs(yy - cy) / rr;
                int hw = Math.round(ww * d);
                g.fill(Math.round(cx) - hw, yy, Math.round(cx) + hw, yy + 1, 0xF0000000);
            }
            LightFx.beginAdditive();
            // The outline is thickest (8) just after landing at t = 240 and thins back to 3 over
            // the next 280 units.
            float shock = t < 240f ? 0f : Mth.clamp(1f - (t - 240f) / 280f, 0f, 1f);
            float th = 3f + 5f * shock;
            LightFx.stroke(g, cx, cy - rr, cx + ww, cy, th, IVORY, 0.95f);
            LightFx.stroke(g, cx + ww, cy, cx, cy + rr, th, IVORY, 0.95f);
            LightFx.stroke(g, cx, cy + rr, cx - ww, cy, th, IVORY, 0.95f);
            LightFx.stroke(g, cx - ww, cy, cx, cy - rr, th, IVORY, 0.95f);
            LightFx.endAdditive(g);
            g.drawCenteredString(font, label, Math.round(cx), Math.round(cy) - 4, 0xFFF4F0E4);

            // In the last 1500 before the break, cracks grow out from the centre.
            float peel = Mth.clamp((t - splitAt + 1500f) / 1500f, 0f, 1f);
            if (peel > 0f) {
                // A fixed seed gives every frame the same crack angles, lengths and bends; only dl
                // changes, so the cracks grow instead of jumping. Every started crack takes all
                // three draws, branch or not, and cracks start in order, so each keeps its values.
                Random crackRandom = new Random(0x71B3_0E2FL);
                LightFx.beginAdditive();
                for (int i = 0; i < 12; i++) {        // twelve cracks, starting one after another
                    // Crack i starts when peel passes i/15; the last one starts at 11/15, about
                    // 0.73, so all twelve have started well before peel reaches 1.
                    float di = i / 15f;
                    float dl = Mth.clamp((peel - di) / (1f - di), 0f, 1f);
                    if (dl <= 0f) continue;
                    float a = crackRandom.nextFloat() * 6.2832f;
                    float reach = rr * (0.30f + crackRandom.nextFloat() * 0.60f);
                    float px = cx + Mth.cos(a) * reach * dl;
                    float py = cy + Mth.sin(a) * reach * dl;
                    LightFx.stroke(g, cx, cy, px, py, 1.4f, 0xFFD8DC, 0.75f * dl);
                    float bend = (crackRandom.nextFloat() - 0.5f) * 1.3f;
                    if (dl > 0.45f) {                    // a branch at the tip
                        float bl = reach * 0.28f * (dl - 0.45f) / 0.55f;
                        LightFx.stroke(g, px, py, px + Mth.cos(a + bend) * bl, py + Mth.sin(a + bend) * bl,
                                1f, 0xFFD8DC, 0.55f * dl);
                    }
                }
                LightFx.glow(g, cx, cy, rr * 1.5f, 0x604048, 0.30f * peel * peel);
                LightFx.endAdditive(g);
            }
        } else {
            // Shards fly outward from the centre, then fall.
            Random shardRandom = new Random(0x2E90_4471L);
            for (int i = 0; i < 30; i++) {
                float a = shardRandom.nextFloat() * 6.2832f;
                float flight = 0.35f + shardRandom.nextFloat() * 1.5f;
                float d = r * flight * after * 1.6f;       // out past the edges
                // Size and alpha shrink with the square of after while the drop grows with it; at
                // after = 1 the shards have zero size and alpha.
                float life = 1f - after * after;
                float fall = after * after;                // gravity takes over
                float px = cx + Mth.cos(a) * d, py = cy + Mth.sin(a) * d + fall * r * 0.7f;
                float sz = r * (0.07f + shardRandom.nextFloat() * 0.13f) * life;
                float spin = (float) Math.toDegrees(a) + after * 210f;
                LightFx.beginAdditive();
                LightFx.beam(g, px, py, sz, sz * 0.34f, spin, 0x141824, 0.9f * life);
                LightFx.beam(g, px, py, sz, 1.6f, spin, IVORY, 0.95f * life);
                LightFx.endAdditive(g);
            }
            LightFx.beginAdditive();
            LightFx.glow(g, cx, cy, r * 2.4f * after, 0x8A1030, 0.45f * (1f - after));
            LightFx.endAdditive(g);
        }
    }
}
