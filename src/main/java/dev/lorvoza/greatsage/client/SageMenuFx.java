package dev.lorvoza.greatsage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The menu's burst: the wireframe assembled from scattered beams.
 *
 * <p>Each edge arrives as a short stack of beams flying in from outside the
 * shell, spinning as they come, and landing on the line. Edge start times are
 * spread by a golden-ratio low-discrepancy order, so the form fills in evenly
 * rather than edge by edge. A bright pop marks each edge as it lands.
 *
 * <p>The shell uses SageCore's geometry and projection, turning with time.
 * Everything is scaled by the alpha passed in.
 */
final class SageMenuFx {

    // Fraction of the run over which edge start times are spread, and the
    // point in an edge's own arrival where it begins to land.
    private static final float STAGGER = 0.45F;
    private static final float HANDOVER = 0.72F;

    private SageMenuFx() {}

    /** The turning, assembling shell. {@code assembled} is the 0..1 arrival
     *  progress; {@code alpha} scales everything drawn. Geometry and projection
     *  are SageCore's own. */
    static void shell(GuiGraphics graphics, float cx, float cy, float radius, float reach, float time,
            float assembled, float alpha) {
        if (alpha <= 0.004F || assembled <= 0.0F) {
            return;
        }

        // Rotation from time; vertices projected through SageCore.
        float yaw = time * 0.00034F;
        // Pitch swings 0.42 ± 0.28 radians, so the tilt stays within about 0.14..0.70 and never
        // goes edge-on.
        float pitch = 0.42F + Mth.sin(time * 0.00021F) * 0.28F;

        float[][] v = SageCore.vertices();
        float[][] p = new float[v.length][3];
        for (int i = 0; i < v.length; i++) {
            SageCore.project(v[i], yaw, pitch, p[i]);
        }

        // Motes drawn inward toward the shell while it assembles.
        intake(graphics, cx, cy, reach, time, assembled, alpha);

        int[][] edges = SageCore.edges();
        for (int e = 0; e < edges.length; e++) {
            // Golden-ratio low-discrepancy order spreads the edge start times.
            float wave = (e * 0.6180339F) % 1.0F;
            // An edge's own 0..1 arrival starts at wave*STAGGER and takes the remaining 0.55 of
            // the run. For wave 0.9 it starts at assembled 0.405 and reaches 1 only at assembled
            // 0.955.
            float local = Mth.clamp((assembled - wave * STAGGER) / (1.0F - STAGGER), 0.0F, 1.0F);
            if (local <= 0.0F) {
                continue;
            }

            float[] a = p[edges[e][0]];
            float[] b = p[edges[e][1]];
            float ax = cx + a[0] * radius;
            float ay = cy + a[1] * radius;
            float bx = cx + b[0] * radius;
            float by = cy + b[1] * radius;

            float depth = (a[2] + b[2]) * 0.5F;
            // Depth is mapped from -1..1 to a 0.30..1.00 weight, so the far side stays faintly
            // visible.
            float weight = 0.30F + 0.70F * (depth + 1.0F) * 0.5F;

            // Each edge lands from its own side: displaced along the line out
            // from the centre. Rotation adds to that, so edges turn in as they fly.
            float dx = (ax + bx) * 0.5F - cx;
            float dy = (ay + by) * 0.5F - cy;
            float d = Mth.sqrt(dx * dx + dy * dy);
            // When the edge midpoint sits on the centre there is no outward direction, so the
            // fallback is straight up (ny -1) rather than a divide by near-zero.
            float nx = d < 0.01F ? 0.0F : dx / d;
            float ny = d < 0.01F ? -1.0F : dy / d;
            int h = hash(e);
            // Alternating the spin direction by parity keeps neighbouring edges from all turning
            // the same way.
            boolean spinCw = (e & 1) == 0;

            // Ghostly assembly: the edge arrives as a short stack of delayed
            // copies trailing in, brightest at the present. Each ghost carries
            // the full transform on its own arrival time.
            for (int ghost = 2; ghost >= 0; ghost--) {
                // Each trailing ghost runs 0.055 behind the one in front. Ghosts not yet started
                // are skipped, so early on only the lead copy may show.
                float lag = local - ghost * 0.055F;
                if (lag <= 0.0F) {
                    continue;
                }
                // The lead copy is at full brightness, ghost 1 at 0.26 and ghost 2 at 0.13.
                float ghostFade = ghost == 0 ? 1.0F : 0.26F / ghost;
                fragment(graphics, ax, ay, bx, by, nx, ny, reach, h, spinCw, lag,
                        2.6F * weight, SageCore.SAGE, alpha * weight * 0.62F * ghostFade);
            }

            // The landing: a bright pop as the edge resolves into the line.
            float land = Mth.clamp((local - HANDOVER) / 0.28F, 0.0F, 1.0F);
            // Both ends are excluded, so a fully landed edge keeps no lingering glow.
            if (land > 0.0F && land < 1.0F) {
                float glint = Mth.sin(land * (float) Math.PI);
                LightFx.glow(graphics, (ax + bx) * 0.5F, (ay + by) * 0.5F,
                        7.0F + glint * 34.0F, SageCore.WHITE, alpha * glint * 0.55F);
            }
        }

        // Vertices bloom, nearer ones brighter.
        for (float[] vert : p) {
            float weight = 0.35F + 0.65F * (vert[2] + 1.0F) * 0.5F;
            LightFx.glow(graphics, cx + vert[0] * radius, cy + vert[1] * radius,
                    5.5F * weight, SageCore.WHITE, alpha * assembled * 0.55F * weight);
        }
    }

    /** One fragment: a beam flies from a displaced origin off the line,
     *  spinning as it comes, and lands on its edge. Position and heading blend
     *  with the same eased {@code local}, so it ends exactly on the line. */
    private static void fragment(GuiGraphics graphics, float ax, float ay, float bx, float by,
            float nx, float ny, float reach, int h, boolean spinCw, float local,
            float thickness, int rgb, float alpha) {
        // Past 1: the beam overshoots/eases home instead of gliding in flat.
        float eased = easeOutBack(Mth.clamp(local, 0.0F, 1.0F));

        // Every fragment starts displaced outward; the distance varies per edge.
        float away = (1.0F - eased) * reach * (0.55F + (h & 63) / 63.0F * 0.60F);
        // Hash bits 6..13 give 200..455 degrees of starting spin, which unwinds to 0 as eased
        // reaches 1.
        float spin = (1.0F - eased) * (200.0F + ((h >> 6) & 255)) * (spinCw ? 1.0F : -1.0F);

        float midX = (ax + bx) * 0.5F + nx * away;
        float midY = (ay + by) * 0.5F + ny * away;
        float hx = (bx - ax) * 0.5F;
        float hy = (by - ay) * 0.5F;
        // Degrees to radians.
        float r = spin * Mth.DEG_TO_RAD;
        float cosR = Mth.cos(r);
        float sinR = Mth.sin(r);
        float rx = hx * cosR - hy * sinR;
        float ry = hx * sinR + hy * cosR;
        // Rotation preserves length, so this equals the edge length. It only filters out edges
        // that project to nearly a point.
        float length = 2.0F * Mth.sqrt(rx * rx + ry * ry);
        if (length < 0.5F) {
            return;
        }
        LightFx.beam(graphics, midX, midY, length, thickness,
                (float) Math.toDegrees(Math.atan2(ry, rx)), rgb, alpha);
    }

    /** Peak mid-gather, gone at zero and at full assembly. */
    private static void intake(GuiGraphics graphics, float cx, float cy, float reach,
            float time, float assembled, float alpha) {
        // A sine of assembly: 0 at both ends, peaking at assembled 0.5.
        float strength = Mth.sin(Mth.clamp(assembled, 0.0F, 1.0F) * (float) Math.PI);
        if (strength <= 0.01F) {
            return;
        }
        int count = 44;
        for (int i = 0; i < count; i++) {
            int h = hash(i * 31 + 5);
            // Each mote sits at a fixed angle, but marches inward along it: the
            // whole field moves toward the core.
            float baseAngle = (i / (float) count) * 360.0F + (h & 15) - 7.5F;
            // The per-mote phase offset keeps the motes from marching in lockstep. Each wraps from
            // the outer edge (0.95 reach) to 0.33 reach.
            float inward = (time * 0.00090F + ((h >> 8) & 255) / 255.0F) % 1.0F;
            float distance = reach * (0.95F - inward * 0.62F);
            float angle = baseAngle * Mth.DEG_TO_RAD;
            float len = reach * 0.10F * (0.40F + inward);
            LightFx.beam(graphics, cx + Mth.cos(angle) * distance, cy + Mth.sin(angle) * distance,
                    len, 1.6F, baseAngle, SageCore.SAGE_DEEP, alpha * strength * inward * 0.30F);
        }
    }

    private static float easeOutBack(float t) {
        // The standard back-ease constants. This gives an overshoot of about 10% past 1 near t ≈
        // 0.6 and returns exactly 1 at t = 1.
        float c1 = 1.70158F;
        float c3 = c1 + 1.0F;
        float u = t - 1.0F;
        return 1.0F + c3 * u * u * u + c1 * u * u;
    }

    private static int hash(int seed) {
        // Integer multiply-and-xorshift mixing that wraps on overflow. The final mask keeps the
        // result non-negative, so callers can shift and mask bits freely.
        int h = seed * -1640531527;
        h ^= h >>> 15;
        h *= -2048144789;
        h ^= h >>> 13;
        return h & 0x7FFFFFFF;
    }

    /** 0 until the handover point of the assembly, then rising to 1 at full
     *  assembly. */
    static float coreFade(float assembled) {
        // Starts where edge landings begin, so the core brightens as the last edges pop. For
        // example, assembled 0.86 gives 0.5.
        return Mth.clamp((assembled - HANDOVER) / (1.0F - HANDOVER), 0.0F, 1.0F);
    }
}
