package dev.lorvoza.greatsage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The Great Sage's body: a rotating icosahedron of light, ringed by
 * weaving rune-orbits, with an eight-spoked blazing white core. All
 * geometry is built from simple [x,y,z] triples and projected to 2D here
 * so callers only deal in pixels and a build ease.
 */
final class SageCore {
    static final int SAGE = 0xDFFCEC;
    static final int SAGE_DEEP = 0x8FE9C0;
    static final int WHITE = 0xFFFFFF;

    /**
     * The golden ratio; with ±1 and 0 it places the twelve icosahedron corners before they are
     * scaled to unit length.
     */
    private static final float PHI = 1.618034f;

    /** Twelve unit-sphere vertices of an icosahedron. */
    private static final float[][] VERTICES = normalize(new float[][] {
            {-1, PHI, 0}, {1, PHI, 0}, {-1, -PHI, 0}, {1, -PHI, 0},
            {0, -1, PHI}, {0, 1, PHI}, {0, -1, -PHI}, {0, 1, -PHI},
            {PHI, 0, -1}, {PHI, 0, 1}, {-PHI, 0, -1}, {-PHI, 0, 1}
    });

    /** Twenty triangular faces as indices into the vertex array. */
    private static final int[][] FACES = {
            {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},        // around vertex 0
            {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},        // ring below the first cap
            {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},            // around vertex 3
            {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}           // ring above the second cap
    };

    /** Thirty distinct edges derived from the faces. */
    private static final int[][] EDGES = buildEdges();

    private SageCore() {
    }

    static float[][] vertices() {
        return VERTICES;
    }

    static int[][] faces() {
        return FACES;
    }

    static int[][] edges() {
        return EDGES;
    }

    /**
     * Scales each point in place to length 1; every vertex has length sqrt(1 + PHI²), so none is
     * zero.
     */
    private static float[][] normalize(float[][] points) {
        for (float[] p : points) {
            float len = Mth.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
            p[0] /= len;
            p[1] /= len;
            p[2] /= len;
        }
        return points;
    }

    private static int[][] buildEdges() {
        boolean[][] seen = new boolean[VERTICES.length][VERTICES.length];
        // Sized exactly 30: every face edge is shared by two faces, so 20 faces × 3 / 2 = 30
        // unique edges. A face list with more unique edges would overflow.
        int[][] edges = new int[30][2];
        int count = 0;
        for (int[] face : FACES) {
            for (int i = 0; i < 3; i++) {
                int a = face[i];
                int b = face[(i + 1) % 3];
                int lo = Math.min(a, b);
                int hi = Math.max(a, b);
                // Storing edges as (lower, higher) pairs makes both directions of a shared edge
                // hit the same flag.
                if (!seen[lo][hi]) {
                    seen[lo][hi] = true;
                    edges[count][0] = lo;
                    edges[count][1] = hi;
                    count++;
                }
            }
        }
        return edges;
    }

    /** Rotates a sphere-space point by yaw (about Y) then pitch (about X) and flattens it. */
    static void project(float[] source, float yaw, float pitch, float[] out) {
        float cosY = Mth.cos(yaw);
        float sinY = Mth.sin(yaw);
        // Yaw turns about the Y axis; then pitch tilts the result about X. The third output is
        // depth, roughly -1 (back) to 1 (front) for unit points.
        float x = source[0] * cosY + source[2] * sinY;
        float z = -source[0] * sinY + source[2] * cosY;
        float cosP = Mth.cos(pitch);
        float sinP = Mth.sin(pitch);
        float y = source[1] * cosP - z * sinP;
        float depth = source[1] * sinP + z * cosP;
        out[0] = x;
        out[1] = y;
        out[2] = depth;
    }

    /**
     * Draws the whole lightformation. {@code build} animates it from a
     * single point to full flare; {@code alpha} is the dissolution fade;
     * {@code voice} in [0,1] makes it surge brighter with speech.
     */
    static void render(GuiGraphics graphics, float centerX, float centerY, float radius,
                       float time, float build, float alpha, int accent, float voice) {
        if (alpha <= 0.004f) {
            return;
        }
        // Cubic ease-out: build 0.5 gives 1 - 0.125 = 0.875, so growth is fast at first and
        // settles gently.
        float eased = ease(build);
        float breath = 1f + voice * 0.14f;
        // At build 0 the frame is still 15% of the radius, so the form starts as a small point
        // rather than nothing.
        float scale = radius * (0.15f + 0.85f * eased) * breath;
        float lit = alpha * (0.72f + voice * 0.55f);

        drawRays(graphics, centerX, centerY, radius * breath, time, eased, lit, voice);
        drawOrbits(graphics, centerX, centerY, radius * breath, time, eased, lit, accent);
        drawFrame(graphics, centerX, centerY, scale, time, eased, lit);
        drawMotes(graphics, centerX, centerY, radius, time, alpha);
        drawStar(graphics, centerX, centerY, radius, time, eased, alpha, voice);
    }

    private static void drawFrame(GuiGraphics graphics, float centerX, float centerY, float scale,
                                  float time, float build, float alpha) {
        float yaw = time * 0.00034f;
        float pitch = 0.42f + Mth.sin(time * 0.00021f) * 0.28f;

        float[][] screen = new float[VERTICES.length][3];
        for (int i = 0; i < VERTICES.length; i++) {
            project(VERTICES[i], yaw, pitch, screen[i]);
        }

        for (int[] edge : EDGES) {
            float[] a = screen[edge[0]];
            float[] b = screen[edge[1]];
            float ax = centerX + a[0] * scale;
            float ay = centerY + a[1] * scale;
            float bx = centerX + b[0] * scale;
            float by = centerY + b[1] * scale;
            float dx = bx - ax;
            float dy = by - ay;
            float length = Mth.sqrt(dx * dx + dy * dy);
            // Edges seen nearly end-on shrink below half a pixel and are skipped instead of drawn
            // as a dot at an arbitrary angle.
            if (length < 0.5f) {
                continue;
            }
            float depth = (a[2] + b[2]) * 0.5f;
            // Depth -1..1 maps to weight 0.3..1, so back edges draw thinner and dimmer than front
            // ones.
            float weight = 0.3f + 0.7f * (depth + 1f) * 0.5f;
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            LightFx.beam(graphics, (ax + bx) * 0.5f, (ay + by) * 0.5f, length,
                    2.6f * weight, angle, SAGE, alpha * build * 0.62f * weight);
        }

        for (float[] v : screen) {
            float weight = 0.35f + 0.65f * (v[2] + 1f) * 0.5f;
            LightFx.glow(graphics, centerX + v[0] * scale, centerY + v[1] * scale,
                    5.5f * weight, WHITE, alpha * build * 0.55f * weight);
        }
    }

    /**
     * Rune-orbits: three rings of light pearls tilted at different axes,
     * weaving in front of and around the star.
     */
    private static void drawOrbits(GuiGraphics graphics, float centerX, float centerY, float radius,
                                   float time, float build, float alpha, int accent) {
        int beads = 54;
        float[] point = new float[3];
        float[] source = new float[3];
        for (int ring = 0; ring < 3; ring++) {
            float tilt = 0.5f + ring * 0.75f;
            // Even rings spin one way and odd rings the other, each a little slower than the last.
            float spin = time * (0.00042f - ring * 0.00011f) * (ring % 2 == 0 ? 1f : -1f);
            float ringRadius = radius * (1.02f + ring * 0.16f) * build;
            int color = ring == 1 ? accent : SAGE;
            for (int i = 0; i < beads; i++) {
                // Gaps in the ring make it read as runes rather than a tube.
                if (i % 3 == 2) {
                    continue;
                }
                float angle = (float) (Math.PI * 2 * i / beads) + spin;
                source[0] = Mth.cos(angle);
                source[1] = 0f;
                source[2] = Mth.sin(angle);
                // Each ring gets its own yaw so the rings cross each other.
                project(source, ring * 1.1f, tilt, point);
                float weight = 0.28f + 0.72f * (point[2] + 1f) * 0.5f;
                LightFx.glow(graphics, centerX + point[0] * ringRadius, centerY + point[1] * ringRadius,
                        4.2f * weight, color, alpha * build * 0.7f * weight);
            }
        }
    }

    /**
     * Light rays: faint streaks of light passing outward from the core,
     * each drifting away endlessly.
     */
    private static void drawRays(GuiGraphics graphics, float centerX, float centerY, float radius,
                                 float time, float build, float alpha, float voice) {
        int rays = 18;
        for (int r = 0; r < rays; r++) {
            float angle = (float) (Math.PI * 2 * r / rays) + time * 0.00007f;
            float cos = Mth.cos(angle);
            float sin = Mth.sin(angle);
            // All dots on a ray share one offset that wraps every 22 pixels, their spacing, so
            // they appear to flow outward without a seam.
            float drift = (time * 0.035f) % 22f;
            float reach = radius * (3.2f + voice * 0.9f);
            for (float d = radius * 0.75f + drift; d < reach; d += 22f) {
                float fade = 1f - d / reach;
                LightFx.glow(graphics, centerX + cos * d * build, centerY + sin * d * build,
                        3.4f + fade * 2f + voice * 2f, SAGE, alpha * build * fade * 0.5f);
            }
        }
    }

    /**
     * Drifting motes: tiny lights drifting outward around the Sage,
     * fading in and out along the way.
     */
    private static void drawMotes(GuiGraphics graphics, float centerX, float centerY, float radius,
                                  float time, float alpha) {
        int motes = 30;
        for (int i = 0; i < motes; i++) {
            // 2.399963 radians is the golden angle, spreading the motes evenly around the circle
            // without lining up.
            float angle = i * 2.399963f + time * 0.00013f * (i % 3 + 1);
            // Offsets of the golden ratio fraction stagger each mote's life cycle; a cycle lasts
            // 4200 time units.
            float drift = ((time / 4200f) + i * 0.6180339f) % 1f;
            float distance = radius * (1.1f + drift * 1.9f);
            // Sine over half a turn fades each mote in from zero and back to zero at both ends of
            // its path.
            float fade = Mth.sin(drift * Mth.PI);
            LightFx.glow(graphics, centerX + Mth.cos(angle) * distance,
                    centerY + Mth.sin(angle) * distance * 0.72f,
                    3.0f + fade * 3f, SAGE_DEEP, alpha * fade * 0.55f);
        }
    }

    /**
     * The star at the heart: a slowly rotating eight-spoked burst
     * (alternating long and short spokes read as a star), wrapped in
     * layered halos around a blazing core.
     */
    private static void drawStar(GuiGraphics graphics, float centerX, float centerY, float radius,
                                 float time, float build, float alpha, float voice) {
        float pulse = 0.85f + 0.15f * Mth.sin(time / 240f) + voice * 0.75f;
        float size = radius * 0.42f * build * pulse;

        LightFx.glow(graphics, centerX, centerY, size * 2f, size * 2f, SAGE, alpha * 0.30f);
        LightFx.glow(graphics, centerX, centerY, size * 0.7f, size * 0.7f, WHITE, alpha * (0.55f + voice * 0.45f));

        int spokes = 8;
        for (int i = 0; i < spokes; i++) {
            float angle = i * (360f / spokes) + time * 0.002f;
            // Even spokes are twice the length of odd ones, giving the alternating star shape.
            float length = (i % 2 == 0 ? size * 3.4f : size * 1.7f) * pulse;
            LightFx.ray(graphics, centerX, centerY, length, 3.2f, angle, WHITE, alpha * build * 0.5f);
        }
    }

    private static float ease(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }
}
