package dev.lorvoza.greatsage;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a drawn stroke: the path is resampled, checked for the folly shape, then
 * {@link #measure(float[][], float) measured}, and {@link Sigils} decides the sigil
 * from the measurements.
 */
public final class SigilReader {

    private SigilReader() {}

    /** Samples a path is resampled to before it is measured. */
    public static final int SAMPLES = 96;

    // Direction is measured across a short span so per-sample jitter does not read as
    // corners; a corner needs a turn beyond CORNER.
    private static final int SPAN = 5;
    private static final float CORNER = 0.75F;
    // A corner must carry much of its turn over a short span, or most of the turn seen
    // over a wide span; a smooth bend spreads it out.
    private static final float SUDDEN = 0.6F;
    private static final float SETTLED = 0.8F;
    private static final float NOISE = 0.16F;
    private static final float TAU = 6.2831855F;

    public static Sigils.Sigil read(List<float[]> raw, float radius) {
        // Fewer than six raw points cannot be measured, so the stroke reads as small.
        if (raw.size() < 6) {
            return Sigils.SMALL;
        }
        // The folly check uses a coarser 64-point resample of its own, kept apart from the 96
        // samples measured below.
        if (folly(resample(raw, 64))) {
            return Sigils.FOLLY;
        }
        return Sigils.read(measure(resample(raw, SAMPLES), radius));
    }

    /** The pure measuring function: points → measures. */
    public static Sigils.Reading measure(float[][] p, float radius) {
        int n = p.length;
        float pathLen = 0F;
        for (int i = 1; i < n; i++) {
            pathLen += dist(p[i - 1], p[i]);
        }
        // Distance between the two ends; near zero on a closed stroke.
        float span = dist(p[0], p[n - 1]);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float cx = 0F, cy = 0F;
        for (float[] q : p) {
            minX = Math.min(minX, q[0]);
            maxX = Math.max(maxX, q[0]);
            minY = Math.min(minY, q[1]);
            maxY = Math.max(maxY, q[1]);
            cx += q[0];
            cy += q[1];
        }
        cx /= n;
        cy /= n;

        // The box is at least one unit each way, so a flat line divides by 1, not 0, for aspect
        // and closure.
        float bw = Math.max(1F, maxX - minX);
        float bh = Math.max(1F, maxY - minY);
        float diag = (float) Math.sqrt(bw * bw + bh * bh);
        // Size against the drawing circle's diameter; a radius under one half counts as a diameter
        // of 1.
        float scale = diag / Math.max(1F, radius * 2F);
        float aspect = bw / bh;
        float closure = span / diag;
        // An end gap under one unit counts as fully closed and gets a fixed wobble of 8.
        float wobble = span < 1F ? 8F : pathLen / span;
        float trendX = p[n - 1][0] - p[0][0];
        float trendY = p[n - 1][1] - p[0][1];
        // True when the end lies down-right or up-left of the start, as the x and y trends share a
        // sign.
        boolean falling = trendX * trendY > 0F;
        float lean = trendY / bh;

        // Two light smoothing passes before turns are measured.
        float[][] s = smooth(p);

        // Net and absolute turning, in full turns.
        float totalTurn = 0F;
        float absTurn = 0F;
        for (int i = 1; i < n - 1; i++) {
            float td = angle(s[i - 1], s[i], s[i + 1]);
            totalTurn += td;
            absTurn += Math.abs(td);
        }
        // In full turns, so one loop drawn one way gives a total turn near 1 or near -1.
        totalTurn /= TAU;
        absTurn /= TAU;

        // Mean distance from the centroid of the last third against the first third.
        float firstR = 0F, lastR = 0F;
        int third = Math.max(1, n / 3);
        for (int i = 0; i < third; i++) {
            firstR += (float) Math.hypot(p[i][0] - cx, p[i][1] - cy);
            int j = n - 1 - i;
            lastR += (float) Math.hypot(p[j][0] - cx, p[j][1] - cy);
        }
        // A start third sitting on the centroid gives a tail ratio of 1.
        float tail = firstR < 1e-3F ? 1F : lastR / firstR;

        // Principal axis from the covariance; ecc is the root of the eigenvalue ratio.
        float sxx = 0F, sxy = 0F, syy = 0F;
        for (float[] q : p) {
            float dx = q[0] - cx;
            float dy = q[1] - cy;
            sxx += dx * dx;
            sxy += dx * dy;
            syy += dy * dy;
        }
        float mid = (sxx + syy) * 0.5F;
        float dev = (float) Math.sqrt((sxx - syy) * (sxx - syy) * 0.25F + sxy * sxy);
        float lamMax = mid + dev;
        float lamMin = Math.max(0F, mid - dev);
        // Ranges from 0 for a straight line to 1 for a round blob; a single point gives 1.
        float ecc = lamMax < 1e-6F ? 1F : (float) Math.sqrt(lamMin / lamMax);
        float glideAngle = 0.5F * (float) Math.atan2(2F * sxy, sxx - syy);
        float glideX = (float) Math.cos(glideAngle);
        float glideY = (float) Math.sin(glideAngle);

        // Back-fold: how far the end returns from the point farthest along the axis,
        // counted only when that point lies in the middle of the path.
        int furthest = 0;
        float maxw = 0F;
        float pw0 = (p[0][0] - cx) * glideX + (p[0][1] - cy) * glideY;
        for (int i = 0; i < n; i++) {
            float pw = (p[i][0] - cx) * glideX + (p[i][1] - cy) * glideY;
            if (Math.abs(pw - pw0) > maxw) {
                maxw = Math.abs(pw - pw0);
                furthest = i;
            }
        }
        float cuspBack = 0F;
        // A far point near either end is no fold, so only the middle 60 percent counts.
        if (maxw > 1e-3F && furthest > n * 0.2F && furthest < n * 0.8F) {
            float pwc = (p[furthest][0] - cx) * glideX + (p[furthest][1] - cy) * glideY;
            float pwe = (p[n - 1][0] - cx) * glideX + (p[n - 1][1] - cy) * glideY;
            cuspBack = Math.abs(pwc - pwe) / maxw;
        }

        // Closed when a point in the last fifth comes back near the start; a closed
        // path is then cut at that point and treated as one lap.
        int nearStart = n - 1;
        float best = Float.MAX_VALUE;
        // Only the last fifth is searched, from sample 76 to 95 of 96.
        for (int k = (int) (n * 0.8F); k < n; k++) {
            float d = dist(p[k], p[0]);
            if (d < best) {
                best = d;
                nearStart = k;
            }
        }
        // Closed when the nearest end sample lies within a quarter of the box diagonal from the
        // start.
        boolean loops = best < diag * 0.25F;
        // A closed path is cut just past its point nearest the start, so the indices below wrap
        // over one lap.
        int work = loops ? nearStart + 1 : n;

        // Turn signal at three spans; open paths skip samples too close to the ends.
        float[] turnSig = new float[work];
        float[] microTurn = new float[work];
        float[] lapTurn = new float[work];
        boolean[] rightHere = new boolean[work];
        for (int i = 0; i < work; i++) {
            // On an open path the first and last SPAN samples have no turn and are never corners.
            if (loops || i >= SPAN && i < work - SPAN) {
                turnSig[i] = direction(
                        s[wrap(i - SPAN, work, loops)], s[i], s[wrap(i + SPAN, work, loops)]);
                microTurn[i] = direction(
                        s[wrap(i - 2, work, loops)], s[i], s[wrap(i + 2, work, loops)]);
                lapTurn[i] = direction(
                        s[wrap(i - 10, work, loops)], s[i], s[wrap(i + 10, work, loops)]);
                rightHere[i] = true;
            }
        }

        // Corners: sharp, sudden local peaks of the turn signal.
        int[] cornerIdx = new int[work];
        int corners = 0;
        for (int i = 0; i < work; i++) {
            if (rightHere[i] && Math.abs(turnSig[i]) > CORNER) {
                boolean sudden = Math.abs(microTurn[i]) >= Math.abs(turnSig[i]) * SUDDEN
                        || Math.abs(turnSig[i]) >= Math.abs(lapTurn[i]) * SETTLED;
                if (sudden) {
                    boolean peak = true;
                    // The strict test on the left and the loose one on the right let only one
                    // sample of a flat peak count.
                    for (int d = 1; d <= SPAN && peak; d++) {
                        int left = loops ? wrap(i - d, work, true) : i - d;
                        int right = loops ? wrap(i + d, work, true) : i + d;
                        if (left >= 0 && rightHere[left]
                                && Math.abs(turnSig[left]) > Math.abs(turnSig[i])) {
                            peak = false;
                        }
                        if (right < work && rightHere[right]
                                && Math.abs(turnSig[right]) >= Math.abs(turnSig[i])) {
                            peak = false;
                        }
                    }
                    if (peak) {
                        cornerIdx[corners++] = i;
                    }
                }
            }
        }

        // On a closed path, corners turning against the overall winding are concave.
        float wind = Math.signum(totalTurn);
        int concave = 0;
        boolean sameTurns = true;
        float sharpTotal = 0F, sharpest = 0F;
        for (int c = 0; c < corners; c++) {
            float tv = turnSig[cornerIdx[c]];
            sharpTotal += Math.abs(tv);
            sharpest = Math.max(sharpest, Math.abs(tv));
            if (loops && Math.signum(tv) != wind) {
                concave++;
            }
            // Turn sign is compared with the first corner, so a mixed set is not equal.
            if (Math.signum(tv) != Math.signum(turnSig[cornerIdx[0]])) {
                sameTurns = false;
            }
        }
        // A notch has a mean corner turn between 1.15 and 2.0 radians, about 66 to 115 degrees.
        boolean notched = corners > 0 && sharpTotal / corners > 1.15F && sharpTotal / corners < 2.0F;

        // Stretches between consecutive corners: chord/arc straightness, heading and length.
        int stretches = loops ? corners : corners + 1;
        // Arrays hold at least one entry so later reads of entry 0 stay in bounds on a closed path
        // with no corners.
        float[] reach = new float[Math.max(1, stretches)];
        float[] heading = new float[Math.max(1, stretches)];
        float[] length = new float[Math.max(1, stretches)];
        for (int stretch = 0; stretch < stretches; stretch++) {
            int fromC, toC;
            if (loops) {
                fromC = cornerIdx[stretch];
                toC = cornerIdx[(stretch + 1) % corners];
                // The last stretch of a closed lap wraps past the seam, so its end index moves up
                // by one lap.
                if (toC <= fromC) {
                    toC += work;
                }
            } else {
                fromC = stretch == 0 ? 0 : cornerIdx[stretch - 1];
                toC = stretch == corners ? n - 1 : cornerIdx[stretch];
            }
            float arc = 0F;
            for (int i = fromC + 1; i <= toC; i++) {
                arc += dist(p[wrap(i - 1, work, loops)], p[wrap(i, work, loops)]);
            }
            float[] ea = p[wrap(fromC, work, loops)];
            float[] eb = p[wrap(toC, work, loops)];
            float chord = dist(ea, eb);
            // Straightness is the chord over the arc; 1 is a straight line and a stretch of no
            // length gives 0.
            reach[stretch] = arc < 1e-3F ? 0F : chord / arc;
            heading[stretch] = (float) Math.atan2(eb[1] - ea[1], eb[0] - ea[0]);
            length[stretch] = arc;
        }

        // Long straight stretches, and how many of them lie within 20 degrees of an axis.
        int ruled = 0;
        int level = 0;
        for (int stretch = 0; stretch < stretches; stretch++) {
            // A ruled stretch must be straight beyond 0.92 and longer than 4 percent of the path.
            if (reach[stretch] > 0.92F && length[stretch] > pathLen * 0.04F) {
                ruled++;
                // Folds the heading into one quarter turn, so headings near 0 or 90 degrees count
                // alike.
                double off = Math.abs(heading[stretch]) % (Math.PI / 2);
                if (Math.min(off, Math.PI / 2 - off) < Math.toRadians(20.0)) {
                    level++;
                }
            }
        }
        boolean axisAligned = ruled >= 2 && level >= ruled * 0.75F;

        // Shorter arm over longer arm of an open path with one corner.
        float armRatio = 1F;
        if (!loops && corners == 1) {
            armRatio = Math.min(length[0], length[1]) / Math.max(1e-3F, Math.max(length[0], length[1]));
        }

        // Which way an open path with one or two corners opens: up or down when the ends lie
        // mostly vertically off the corners, to the side otherwise.
        int opening = Sigils.OPEN_SIDE;
        if (!loops && (corners == 1 || corners == 2)) {
            float kx = 0F;
            float ky = 0F;
            for (int c = 0; c < corners; c++) {
                kx += p[cornerIdx[c]][0];
                ky += p[cornerIdx[c]][1];
            }
            // Points from the mean corner toward the midpoint of the two ends.
            float vx = (p[0][0] + p[n - 1][0]) * 0.5F - kx / corners;
            float vy = (p[0][1] + p[n - 1][1]) * 0.5F - ky / corners;
            if (Math.abs(vy) >= Math.abs(vx)) {
                // In screen coordinates a negative y difference puts the ends above the corners.
                opening = vy < 0F ? Sigils.OPEN_UP : Sigils.OPEN_DOWN;
            }
        }

        boolean middleHigh = false;
        if (!loops && corners == 3) {
            float[] a = p[cornerIdx[0]];
            float[] b = p[cornerIdx[1]];
            float[] c = p[cornerIdx[2]];
            // A wide stroke compares heights; a tall one compares x, where larger counts as high.
            middleHigh = Math.abs(trendX) >= Math.abs(trendY)
                    ? b[1] < (a[1] + c[1]) * 0.5F
                    : b[0] > (a[0] + c[0]) * 0.5F;
        }

        boolean pointDown = false;
        if (loops && corners == 3) {
            float[] ys = {p[cornerIdx[0]][1], p[cornerIdx[1]][1], p[cornerIdx[2]][1]};
            Arrays.sort(ys);
            // True when the lowest two corners are closer in y than the top two, which in screen
            // space means one corner stands apart below.
            pointDown = ys[1] - ys[0] < ys[2] - ys[1];
        }

        boolean straightSide = false;
        if (loops && corners == 2) {
            straightSide = Math.max(reach[0], reach[1]) > 0.93F && Math.min(reach[0], reach[1]) < 0.88F;
        }

        // Away from corners: turning against the winding, and sign reversals of the turn.
        float concaveTurn = 0F;
        int reversals = 0;
        float previous = 0F;
        for (int i = 0; i < work; i++) {
            if (!rightHere[i]) {
                continue;
            }
            boolean nearCorner = false;
            for (int c = 0; c < corners && !nearCorner; c++) {
                int gap = Math.abs(i - cornerIdx[c]);
                if (loops) {
                    gap = Math.min(gap, work - gap);
                }
                nearCorner = gap <= SPAN;
            }
            if (nearCorner) {
                // A corner breaks the chain, so no reversal is counted across it.
                previous = 0F;
            } else {
                if (loops) {
                    float against = -wind * turnSig[i];
                    if (against > 0.1F) {
                        concaveTurn += against;
                    }
                }
                if (Math.abs(turnSig[i]) > NOISE) {
                    if (previous != 0F && Math.signum(turnSig[i]) != Math.signum(previous)) {
                        reversals++;
                    }
                    previous = turnSig[i];
                }
            }
        }
        // Divides by 5 times TAU to scale the summed turns.
        concaveTurn /= 31.415928F;

        // Self-crossings, ignoring the seam where the end meets the start and merging
        // crossings found at neighbouring segments.
        int crossings = 0;
        float crossingTail = 1F;
        int[][] seen = new int[32][];
        for (int i = 0; i < work - 1; i++) {
            // Neighbouring segments share ends, so only segments at least three apart are tested.
            for (int j = i + 3; j < work - 1; j++) {
                // On a closed path the first and last 6 percent meet at the seam, which is not a
                // crossing.
                if (!(i < work * 0.06F && j > work * 0.94F) && intersects(p[i], p[i + 1], p[j], p[j + 1])) {
                    boolean known = false;
                    for (int c = 0; c < crossings && !known; c++) {
                        known = Math.abs(seen[c][0] - i) <= 3 && Math.abs(seen[c][1] - j) <= 3;
                    }
                    // At most 32 crossings are kept; more are dropped.
                    if (!known && crossings < seen.length) {
                        seen[crossings++] = new int[] {i, j};
                        // Smallest share of the path lying beyond a crossing at either end.
                        crossingTail = Math.min(crossingTail, (float) Math.min(i, work - 1 - j) / work);
                    }
                }
            }
        }

        return new Sigils.Reading(
                scale,
                aspect,
                wobble,
                closure,
                loops,
                falling,
                lean,
                totalTurn,
                absTurn,
                reversals,
                corners,
                concave,
                sharpest,
                sameTurns,
                notched,
                axisAligned,
                armRatio,
                opening,
                middleHigh,
                pointDown,
                straightSide,
                concaveTurn,
                crossings,
                crossingTail,
                tail,
                ecc,
                cuspBack);
    }

    /**
     * An elongated stroke with heavy turning at one end, little at the other end and
     * along the shaft, and that end spread wide to both sides of the axis.
     */
    static boolean folly(float[][] p) {
        // Under 20 samples there is too little shape to judge.
        if (p.length < 20) {
            return false;
        }
        float cx = 0F;
        float cy = 0F;
        for (float[] q : p) {
            cx += q[0];
            cy += q[1];
        }
        cx /= p.length;
        cy /= p.length;
        float sxx = 0F;
        float sxy = 0F;
        float syy = 0F;
        for (float[] q : p) {
            float dx = q[0] - cx;
            float dy = q[1] - cy;
            sxx += dx * dx;
            sxy += dx * dy;
            syy += dy * dy;
        }
        float theta = 0.5F * (float) Math.atan2(2F * sxy, sxx - syy);
        float ax = (float) Math.cos(theta);
        float ay = (float) Math.sin(theta);
        // u along the principal axis, v across it
        float[] u = new float[p.length];
        float[] v = new float[p.length];
        float uMin = Float.MAX_VALUE;
        float uMax = -Float.MAX_VALUE;
        float vMin = Float.MAX_VALUE;
        float vMax = -Float.MAX_VALUE;
        for (int i = 0; i < p.length; i++) {
            float dx = p[i][0] - cx;
            float dy = p[i][1] - cy;
            u[i] = dx * ax + dy * ay;
            v[i] = -dx * ay + dy * ax;
            uMin = Math.min(uMin, u[i]);
            uMax = Math.max(uMax, u[i]);
            vMin = Math.min(vMin, v[i]);
            vMax = Math.max(vMax, v[i]);
        }
        float length = uMax - uMin;
        float width = vMax - vMin;
        // The stroke must be at least 1.45 times as long as it is wide.
        if (width < 0.001F || length < width * 1.45F) {
            return false;
        }
        float base0 = 0F;
        float base1 = 0F;
        float shaft = 0F;
        float lowSide = 0F;
        float highSide = 0F;
        float lowSide1 = 0F;
        float highSide1 = 0F;
        for (int i = 1; i < p.length - 1; i++) {
            float turn = angle(p[i - 1], p[i], p[i + 1]);
            // Position along the axis from 0 to 1; the outer 30 percent at each end count as the
            // base.
            float k = (u[i] - uMin) / length;
            if (k < 0.3F) {
                base0 += Math.abs(turn);
                // The bounds start at 0, so only points on both sides of the axis widen them.
                lowSide = Math.min(lowSide, v[i]);
                highSide = Math.max(highSide, v[i]);
            } else if (k > 0.7F) {
                base1 += Math.abs(turn);
                lowSide1 = Math.min(lowSide1, v[i]);
                highSide1 = Math.max(highSide1, v[i]);
            } else {
                shaft += Math.abs(turn);
            }
        }
        boolean atStart = base0 >= base1;
        float loaded = atStart ? base0 : base1;
        float other = atStart ? base1 : base0;
        float low = atStart ? lowSide : lowSide1;
        float high = atStart ? highSide : highSide1;
        // The loaded end turns over two full turns, the other under 1.8, the shaft under 0.95, and
        // both sides reach beyond 22 percent of the width.
        return loaded > 12.566371F && other < 11.309733F && shaft < 5.969026F && low < -width * 0.22F
                && high > width * 0.22F;
    }

    /** Resamples the path to evenly spaced points along its length. */
    public static float[][] resample(List<float[]> raw, int samples) {
        float total = 0F;
        for (int i = 1; i < raw.size(); i++) {
            total += dist(raw.get(i - 1), raw.get(i));
        }
        // Spacing for evenly spread samples; a path of zero length gives a zero step.
        float step = total / (samples - 1);
        float[][] out = new float[samples][2];
        // The first sample is copied so later writes cannot change the caller's point.
        out[0] = raw.get(0).clone();
        int written = 1;
        float carried = 0F;
        for (int i = 1; i < raw.size() && written < samples; i++) {
            float[] a = raw.get(i - 1);
            float[] b = raw.get(i);
            float segment = dist(a, b);
            if (segment > 0F) {
                float travelled = carried;
                // Takes as many steps as fit in this segment and carries the leftover into the
                // next.
                for (; travelled + step <= segment && written < samples; written++) {
                    travelled += step;
                    float k = travelled / segment;
                    out[written][0] = a[0] + (b[0] - a[0]) * k;
                    out[written][1] = a[1] + (b[1] - a[1]) * k;
                }
                // A negative carry means the next segment starts partway into a step.
                carried = travelled - segment;
            }
        }
        // Rounding can leave the last samples unwritten; they take the end point.
        float[] end = raw.get(raw.size() - 1);
        for (; written < samples; written++) {
            out[written][0] = end[0];
            out[written][1] = end[1];
        }
        return out;
    }

    /** Two passes of a 1-2-1 filter; the end points stay fixed. */
    private static float[][] smooth(float[][] p) {
        float[][] a = p;
        for (int pass = 0; pass < 2; pass++) {
            float[][] b = new float[a.length][2];
            b[0] = a[0].clone();
            b[a.length - 1] = a[a.length - 1].clone();
            for (int i = 1; i < a.length - 1; i++) {
                b[i][0] = (a[i - 1][0] + 2F * a[i][0] + a[i + 1][0]) * 0.25F;
                b[i][1] = (a[i - 1][1] + 2F * a[i][1] + a[i + 1][1]) * 0.25F;
            }
            a = b;
        }
        return a;
    }

    /** Wraps around on closed paths, clamps on open ones. */
    private static int wrap(int i, int m, boolean closed) {
        // The double modulo keeps negative indices in range; -1 on 96 wraps to 95.
        return closed ? (i % m + m) % m : Math.max(0, Math.min(m - 1, i));
    }

    private static float angle(float[] a, float[] b, float[] c) {
        return direction(a, b, c);
    }

    /** Signed turn from a→b to b→c, in radians; zero if either step is degenerate. */
    private static float direction(float[] a, float[] b, float[] c) {
        float x1 = b[0] - a[0];
        float y1 = b[1] - a[1];
        float x2 = c[0] - b[0];
        float y2 = c[1] - b[1];
        // A step under 0.001 units long has no direction, so it adds no turn.
        if (x1 * x1 + y1 * y1 < 1e-6F || x2 * x2 + y2 * y2 < 1e-6F) {
            return 0F;
        }
        return (float) Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2);
    }

    /** Strict intersection of segments a-b and c-d. */
    private static boolean intersects(float[] a, float[] b, float[] c, float[] d) {
        float d1 = side(c, d, a);
        float d2 = side(c, d, b);
        float d3 = side(a, b, c);
        float d4 = side(a, b, d);
        // Touching or collinear segments give a zero product and do not count.
        return d1 * d2 < 0F && d3 * d4 < 0F;
    }

    private static float side(float[] o, float[] a, float[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    private static float dist(float[] pt, float[] qt) {
        return (float) Math.hypot(pt[0] - qt[0], pt[1] - qt[1]);
    }
}
