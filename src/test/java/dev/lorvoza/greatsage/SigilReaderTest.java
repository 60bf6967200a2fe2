package dev.lorvoza.greatsage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.Test;

/** Strokes in scene pixels, read at the scene's drawing radius (a 480x270 window gives about 190). */
public class SigilReaderTest {
    /**
     * Sizes are judged against this radius. At ten times it, the square below reads as SMALL.
     */
    static final float RADIUS = 190f;

    /** Straight segments through the vertices, each cut into 30 steps. */
    public static List<float[]> poly(float... xy) {
        List<float[]> out = new ArrayList<>();
        // The loop needs a following vertex pair. n vertices give 30 × (n − 1) + 1 points, for
        // example 31 for two vertices.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int k = 0; k < 30; k++) {
                float t = k / 30f;
                out.add(new float[] {xy[i] + (xy[i + 2] - xy[i]) * t, xy[i + 1] + (xy[i + 3] - xy[i + 1]) * t});
            }
        }
        // t stops at 29/30, so the last vertex is added here.
        out.add(new float[] {xy[xy.length - 2], xy[xy.length - 1]});
        return out;
    }

    /** 301 points of a curve, s running from 0 to 1. */
    static List<float[]> path(DoubleUnaryOperator x, DoubleUnaryOperator y) {
        List<float[]> out = new ArrayList<>();
        // s = i / 300 covers both ends, from 0 to 1 inclusive.
        for (int i = 0; i <= 300; i++) {
            out.add(new float[] {(float) x.applyAsDouble(i / 300.0), (float) y.applyAsDouble(i / 300.0)});
        }
        return out;
    }

    /** Turns around (250, 150) starting at the top, the radius r scaled by grow along the way. */
    static List<float[]> spin(double turns, double r, double grow) {
        // At s = 0 the point is (250, 150 − r). Rising x with y pointing down turns it clockwise
        // on screen. The radius runs from r to r × grow, for example 120 to 24 with grow 0.2.
        return path(s -> 250 + r * Math.pow(grow, s) * Math.sin(turns * TAU * s),
                s -> 150 - r * Math.pow(grow, s) * Math.cos(turns * TAU * s));
    }

    static final double TAU = 2 * Math.PI;

    static String read(List<float[]> stroke) {
        // Sigils are compared by id.
        return SigilReader.read(stroke, RADIUS).id();
    }

    @Test
    void tellsTheShapesApart() {
        // Straight strokes: by size, aspect and direction.
        assertEquals("line", read(poly(150, 60, 350, 200)));
        // This stroke spans the same box as line, but it rises to the right because screen y grows
        // downward.
        assertEquals("slash", read(poly(150, 200, 350, 60)));
        assertEquals("sweep", read(poly(100, 150, 400, 160)));
        // stab runs downward and rise runs the same segment reversed.
        assertEquals("stab", read(poly(200, 40, 210, 240)));
        assertEquals("rise", read(poly(210, 240, 200, 40)));
        // 500 pixels of diagonal is far more than the 190 radius.
        assertEquals("huge", read(poly(0, 0, 400, 300)));
        // The stroke goes out and comes back along almost the same path.
        assertEquals("rebound", read(poly(100, 150, 350, 160, 110, 152)));
        // Open strokes with corners.
        assertEquals("check", read(poly(150, 150, 180, 190, 350, 40)));
        assertEquals("angle", read(poly(150, 50, 150, 250, 350, 250)));
        assertEquals("chevron", read(poly(150, 50, 250, 250, 350, 50)));
        assertEquals("peak", read(poly(150, 250, 250, 50, 350, 250)));
        assertEquals("arrow", read(poly(150, 50, 350, 150, 150, 250)));
        assertEquals("cup", read(poly(150, 50, 170, 250, 330, 250, 350, 50)));
        assertEquals("gate", read(poly(150, 250, 170, 50, 330, 50, 350, 250)));
        assertEquals("bolt", read(poly(150, 50, 300, 100, 150, 200, 300, 250)));
        assertEquals("crenel", read(poly(100, 200, 100, 100, 200, 100, 200, 200, 300, 200, 300, 100)));
        assertEquals("zigzag", read(poly(100, 100, 150, 200, 200, 100, 250, 200, 300, 100, 350, 200)));
        // The path crosses itself but stays open.
        assertEquals("cross", read(poly(150, 50, 350, 250, 350, 50, 150, 250)));
        // Open curves.
        assertEquals("wave", read(path(s -> 100 + 300 * s, s -> 150 + 50 * Math.sin(2 * TAU * s))));
        assertEquals("serpent", read(path(s -> 100 + 300 * s, s -> 150 + 50 * Math.sin(TAU * s))));
        assertEquals("hook", read(spin(0.75, 100, 1)));
        // Closed shapes: corners, then aspect for the round ones.
        assertEquals("square", read(poly(150, 50, 350, 50, 350, 250, 150, 250, 150, 50)));
        assertEquals("diamond", read(poly(250, 40, 370, 150, 250, 260, 130, 150, 250, 40)));
        assertEquals("triangle", read(poly(250, 50, 370, 250, 130, 250, 250, 50)));
        assertEquals("shield", read(poly(130, 60, 370, 60, 250, 260, 130, 60)));
        // The star is five points joined through every second vertex.
        assertEquals("star", read(poly(250, 50, 309, 231, 155, 119, 345, 119, 191, 231, 250, 50)));
        // Spins and crossings.
        assertEquals("ring", read(spin(2, 100, 1)));
        // inward runs from radius 120 to 24 and outward from 24 to 120: the same radii in reverse.
        assertEquals("inward", read(spin(3, 120, 0.2)));
        assertEquals("outward", read(spin(3, 24, 5)));
        // Here x runs at twice y's frequency, an upright eight. Infinity swaps the axes.
        assertEquals("eight", read(path(s -> 250 - 60 * Math.sin(2 * TAU * s), s -> 150 + 100 * Math.cos(TAU * s))));
        assertEquals("infinity", read(path(s -> 250 + 120 * Math.cos(TAU * s), s -> 150 - 60 * Math.sin(2 * TAU * s))));
        // circle makes one turn and ring makes two.
        assertEquals("circle", read(spin(1, 80, 1)));
        // basin is 300 wide by 100 tall, and pillar is 80 wide by 220 tall.
        assertEquals("basin", read(path(s -> 250 + 150 * Math.cos(TAU * s), s -> 150 + 50 * Math.sin(TAU * s))));
        assertEquals("pillar", read(path(s -> 250 + 40 * Math.cos(TAU * s), s -> 150 + 110 * Math.sin(TAU * s))));
    }

    @Test
    void rejectsTapsScribblesAndFolly() {
        // Fewer than six points is a tap, not a stroke; a stroke small against the drawing circle,
        // or one that never moves, reads as SMALL whatever its shape.
        List<float[]> tap = new ArrayList<>();
        // Five points, one short of the six a stroke needs.
        for (int i = 0; i < 5; i++) tap.add(new float[] {150 + 50 * i, 60 + 35 * i});
        assertEquals(Sigils.SMALL, SigilReader.read(tap, RADIUS));
        // This stroke moves about 31 pixels, small against the 190 radius.
        assertEquals(Sigils.SMALL, SigilReader.read(poly(100, 100, 130, 110), RADIUS));
        // Two equal vertices give 31 identical points.
        assertEquals(Sigils.SMALL, SigilReader.read(poly(100, 100, 100, 100), RADIUS));
        // This is the same square that reads "square" above, now read against a radius ten times
        // larger.
        assertEquals(Sigils.SMALL, SigilReader.read(poly(150, 50, 350, 50, 350, 250, 150, 250, 150, 50), RADIUS * 10));
        // A long shaft with a tangle at one end spreading to both sides is FOLLY, before any sigil.
        assertEquals(Sigils.FOLLY, SigilReader.read(folly(), RADIUS));
    }

    /** A shaft ending in a tangle of two turns and more. */
    public static List<float[]> folly() {
        // The shaft runs along y = 150. The circle around (365, 150) starts at angle π, at (335,
        // 150) on the shaft.
        List<float[]> folly = poly(150, 150, 350, 150);
        for (int i = 0; i <= 120; i++) {
            // The arc spans 2τ + 0.5, just over two turns, and reaches 30 above and below the
            // shaft.
            double a = Math.PI + i / 120.0 * (2 * TAU + 0.5);
            folly.add(new float[] {(float) (365 + 30 * Math.cos(a)), (float) (150 + 30 * Math.sin(a))});
        }
        return folly;
    }
}
