package dev.lorvoza.greatsage.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The world field: the geodesic shell of {@link EvolutionFx} with the dual of
 * the {@link SageCore} solid (one vertex per face centre) nested inside it,
 * both turning on their own rotations, ringed by three orbits of beads and a
 * pulsing star at the centre.
 *
 * <p>Voice activity and the opening bloom swell the figure and brighten every
 * layer of it.
 */
final class WorldCore {
    /** {@code #4FE6FF}: shell wireframe, inner halo, orbits and the star's corona. */
    static final int CYAN = 0x4FE6FF;
    /** {@code #9CF4FF}: the dual's wireframe. */
    static final int ICE = 0x9CF4FF;
    /** {@code #E8FDFF}: vertex caps and the star's core. */
    static final int PALE = 0xE8FDFF;
    /** {@code #3A8CFF}: the outer haze and the second orbit ring. */
    static final int DEEP = 0x3A8CFF;

    private static final float[][] SHELL_VERTICES = EvolutionFx.geodesicVertices();
    private static final int[][] SHELL_EDGES = EvolutionFx.geodesicEdges();
    private static final float[][] DUAL_VERTICES = dualVertexArray();
    private static final int[][] DUAL_EDGES = dualEdgeArray();

    private WorldCore() {}

    /**
     * One frame of the world field around {@code (cx, cy)} at {@code radius}:
     * the shell just inside the radius, its dual at half of it, with the
     * orbits and star around and amid them. {@code voice} (0..1) and
     * {@code bloom} (0..1) swell and brighten the whole figure. Nothing is
     * drawn below a radius of 2.
     */
    static void render(GuiGraphics g, float cx, float cy, float radius, float t, float voice, float bloom) {
        // Below a radius of 2 pixels the shell would collapse to a few overlapping dots, so the
        // whole frame is skipped.
        if (radius < 2f) {
            return;
        }
        // Full voice and full bloom together give a swell of 1.26, so the shell reaches 0.92 *
        // 1.26, about 1.16 of the radius, where the first orbit ring already sits.
        float swell = 1f + voice * 0.10f + bloom * 0.16f;
        // Presence runs from 0.72 at rest to 1.87 at full voice and bloom, and is capped at 1.6 so
        // that alphas such as 0.75 * presence stay near 1.
        float presence = Math.min(1.6f, 0.72f + voice * 0.45f + bloom * 0.70f);
        float yaw = t * 0.00021f;
        float pitch = 0.46f + Mth.sin(t * 0.00013f) * 0.22f;
        // The dual turns the other way, off-phase.
        float dualYaw = -t * 0.00039f + 0.7f;
        float dualPitch = -0.30f + Mth.cos(t * 0.00017f) * 0.34f;

        // The shell sits just inside the radius and the dual at half of it, so the two never touch
        // even while both swell.
        float shellScale = radius * 0.92f * swell;
        float dualScale = radius * 0.50f * swell;
        float[][] shell = project(SHELL_VERTICES, yaw, pitch);
        float[][] dual = project(DUAL_VERTICES, dualYaw, dualPitch);

        // Every layer from here on is added light, which is why the beginAdditive and endAdditive
        // pair brackets all the drawing.
        LightFx.beginAdditive();
        // The wide, faint haze goes first so that the orbits, wires and caps are added on top of
        // it.
        LightFx.glow(g, cx, cy, radius * 2.6f, DEEP, 0.10f * presence);
        LightFx.glow(g, cx, cy, radius * 1.2f, CYAN, 0.10f * presence);
        orbits(g, cx, cy, radius * swell, t, presence);
        wire(g, cx, cy, shell, SHELL_EDGES, shellScale, 0.7f, CYAN, 0.60f * presence);
        wire(g, cx, cy, dual, DUAL_EDGES, dualScale, 1.1f, ICE, 0.75f * presence);
        nodes(g, cx, cy, shell, shellScale, 2.6f, PALE, 0.40f * presence);
        nodes(g, cx, cy, dual, dualScale, 3.8f, PALE, 0.60f * presence);
        star(g, cx, cy, radius, t, voice, bloom, presence);
        LightFx.endAdditive(g);
    }

    /** Rotates and projects every vertex through {@link SageCore#project}. */
    private static float[][] project(float[][] vertices, float yaw, float pitch) {
        float[][] out = new float[vertices.length][3];
        for (int i = 0; i < vertices.length; i++) {
            SageCore.project(vertices[i], yaw, pitch, out[i]);
        }
        return out;
    }

    /** Depth-weighted beams between every projected pair an {@code edges} list names. */
    private static void wire(GuiGraphics g, float cx, float cy, float[][] screen, int[][] edges, float scale,
            float thickness, int color, float alpha) {
        for (int[] edge : edges) {
            float[] p = screen[edge[0]];
            float[] q = screen[edge[1]];
            float px = cx + p[0] * scale;
            float py = cy + p[1] * scale;
            float qx = cx + q[0] * scale;
            float qy = cy + q[1] * scale;
            float dx = qx - px;
            float dy = qy - py;
            float len = Mth.sqrt(dx * dx + dy * dy);
            // Edges seen nearly end-on shrink to under half a pixel and are skipped, since an
            // atan2 angle for them would be unstable.
            if (len < 0.5f) {
                continue;
            }
            // Mean depth -1 (back) gives a weight of 0.22 and +1 (front) gives 1.0, and this
            // weight scales both thickness and alpha.
            float depth = 0.22f + 0.78f * (((p[2] + q[2]) * 0.5f) + 1f) * 0.5f;   // back edges fade
            LightFx.beam(g, (px + qx) * 0.5f, (py + qy) * 0.5f, len, thickness * depth,
                    (float) Math.toDegrees(Math.atan2(dy, dx)), color, alpha * depth);
        }
    }

    /** Caps on every projected vertex, weighted by their depth. */
    private static void nodes(GuiGraphics g, float cx, float cy, float[][] screen, float scale, float size,
            int color, float alpha) {
        for (float[] p : screen) {
            // Depth here maps -1 to 0.25 and +1 to 1.0, so back caps stay visible but small and
            // faint.
            float depth = 0.25f + 0.75f * (p[2] + 1f) * 0.5f;
            LightFx.glow(g, cx + p[0] * scale, cy + p[1] * scale, size * depth, color, alpha * depth);
        }
    }

    /**
     * Three inclined rings of bead-dots orbiting the shell at different rates,
     * the middle one in the opposite sense, with every fourth bead dropped so
     * the circulation reads as moving.
     */
    private static void orbits(GuiGraphics g, float cx, float cy, float radius, float t, float alpha) {
        final int segments = 64;
        float[] v = new float[3];
        float[] s = new float[3];
        for (int ring = 0; ring < 3; ring++) {
            // The tilts are 0.35, 0.97 and 1.59, so the three rings lie in clearly different
            // planes.
            float tilt = 0.35f + ring * 0.62f;
            // Only ring 1 runs backwards, and each ring is a little faster than the one before it.
            float spin = t * (0.00031f + ring * 0.00009f) * (ring == 1 ? -1f : 1f);
            // The orbit radii are 1.16, 1.29 and 1.42 times the swollen radius, all outside the
            // shell.
            float orbit = radius * (1.16f + ring * 0.13f);
            int color = ring == 1 ? DEEP : CYAN;
            for (int i = 0; i < segments; i++) {
                // Dropping index 3 of every 4 leaves 48 of the 64 beads, and the gaps turn with
                // the spin.
                if (i % 4 == 3) {
                    continue;                                          // the travelling gap
                }
                float angle = spin + (float) (Math.PI * 2 * i / segments);
                v[0] = Mth.cos(angle);
                v[1] = 0f;
                v[2] = Mth.sin(angle);
                // The yaw of 0.4, 1.7 or 3.0 is fixed per ring, so only spin moves the beads
                // around their own ring.
                SageCore.project(v, ring * 1.3f + 0.4f, tilt, s);
                float depth = 0.2f + 0.8f * (s[2] + 1f) * 0.5f;
                LightFx.glow(g, cx + s[0] * orbit, cy + s[1] * orbit, 3.0f * depth, color, alpha * 0.55f * depth);
            }
        }
    }

    /** The dual of the {@link SageCore} solid: each face centre, normalised to the unit sphere. */
    private static float[][] dualVertexArray() {
        float[][] base = SageCore.vertices();
        int[][] faces = SageCore.faces();
        float[][] dual = new float[faces.length][];
        for (int f = 0; f < faces.length; f++) {
            float x = 0, y = 0, z = 0;
            for (int v : faces[f]) {
                x += base[v][0];
                y += base[v][1];
                z += base[v][2];
            }
            // This relies on no face centre lying at the origin, which holds for a convex solid
            // built around the origin; a zero length here would give NaN vertices.
            float len = Mth.sqrt(x * x + y * y + z * z);
            dual[f] = new float[] {x / len, y / len, z / len};
        }
        return dual;
    }

    /** Two faces share an edge of a convex solid exactly when their vertices share two. */
    private static int[][] dualEdgeArray() {
        int[][] faces = SageCore.faces();
        List<int[]> edges = new ArrayList<>();
        for (int a = 0; a < faces.length; a++) {
            // Starting b at a + 1 records each dual edge once, with a always below b.
            for (int b = a + 1; b < faces.length; b++) {
                int shared = 0;
                for (int x : faces[a]) {
                    for (int y : faces[b]) {
                        if (x == y) {
                            shared++;
                        }
                    }
                }
                // Faces that share only a single vertex meet at a corner, not along an edge, so
                // they get no dual edge.
                if (shared == 2) {
                    edges.add(new int[] {a, b});
                }
            }
        }
        return edges.toArray(new int[0][]);
    }

    /**
     * The star at the field's centre: a slow pulse that grows with voice
     * activity and the bloom, drawn as a wide corona around a pale core.
     */
    private static void star(GuiGraphics g, float cx, float cy, float radius, float t, float voice, float bloom,
            float presence) {
        // The idle pulse runs between 0.6 and 1.0; full voice and full bloom add 1.5 on top of
        // that.
        float idle = 0.8f + 0.2f * Mth.sin(t / 260f) + voice * 0.6f + bloom * 0.9f;
        float size = radius * 0.14f * idle;
        LightFx.glow(g, cx, cy, size * 3.0f, CYAN, 0.30f * presence);
        // Presence can reach 1.6, so the core's alpha is clamped to 1.
        LightFx.glow(g, cx, cy, size, PALE, Math.min(1f, 0.70f * presence));
    }
}
