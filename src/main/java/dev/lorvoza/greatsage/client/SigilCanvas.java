package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.SigilReader;
import dev.lorvoza.greatsage.Sigils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The scene's drawing surface: a trail of points in scene pixels, confined to the
 * bounds set by {@link #setBounds}.
 */
final class SigilCanvas {

    private final List<float[]> raw = new ArrayList<>();
    /**
     * Until setBounds is called the maximum is unbounded, while the minimum starts at 0, so early
     * points cannot go negative.
     */
    private float minX, minY, maxX = Float.MAX_VALUE, maxY = Float.MAX_VALUE;
    private boolean drawing;
    private long startedAt;
    private long endedAt;

    void setBounds(float x0, float y0, float x1, float y1) {
        this.minX = x0;
        this.minY = y0;
        this.maxX = x1;
        this.maxY = y1;
    }

    void begin(double x, double y) {
        raw.clear();
        drawing = true;
        startedAt = Util.getMillis();
        add(x, y);
    }

    void extend(double x, double y) {
        if (drawing) {
            add(x, y);
        }
    }

    /** Lets go of the quill. @return whether what was drawn is worth reading. */
    boolean finish() {
        drawing = false;
        endedAt = Util.getMillis();
        // Fewer than six kept points counts as a tap rather than a stroke; hasStroke uses the same
        // threshold.
        return raw.size() >= 6;
    }

    void clear() {
        raw.clear();
        drawing = false;
    }

    boolean drawing() {
        return drawing;
    }

    boolean hasStroke() {
        return raw.size() >= 6;
    }

    /** How long ago the quill was lifted, in milliseconds; 0 while drawing. */
    float sinceFinished() {
        // Before any stroke endedAt is 0, so this gives the full clock value.
        return drawing ? 0F : Util.getMillis() - endedAt;
    }

    private void add(double x, double y) {
        // Clamping before the distance check means dragging past the edge adds no new points once
        // the clamped position stops moving.
        float fx = Mth.clamp((float) x, minX, maxX);
        float fy = Mth.clamp((float) y, minY, maxY);
        if (!raw.isEmpty()) {
            float[] last = raw.get(raw.size() - 1);
            // Points within 1.2 px of the previous one are skipped.
            if (Math.abs(last[0] - fx) < 1.2F && Math.abs(last[1] - fy) < 1.2F) {
                return;
            }
        }
        raw.add(new float[]{fx, fy});
    }

    /** The stroke as read by {@link SigilReader}. */
    Sigils.Sigil read(float radius) {
        return SigilReader.read(raw, radius);
    }

    /** Draws the stroke additively, newest points thickest and brightest, with a wider
     * soft pass under each segment and a glow at the pen tip while drawing. */
    void render(GuiGraphics graphics, float alpha) {
        if (raw.size() < 2 || alpha <= 0.01F) {
            return;
        }
        LightFx.beginAdditive();
        int n = raw.size();
        for (int i = 1; i < n; i++) {
            float[] a = raw.get(i - 1);
            float[] b = raw.get(i);
            // life runs from just above 0 for the oldest segment to 1 for the newest, giving a
            // thickness from about 1.6 to 4.2 px.
            float life = i / (float) n;
            float thickness = 1.6F + 2.6F * life;
            LightFx.stroke(graphics, a[0], a[1], b[0], b[1], thickness, CosmicField.FLARE, alpha * (0.30F + 0.55F * life));
            // One wide soft pass around the trace.
            LightFx.stroke(graphics, a[0], a[1], b[0], b[1], thickness * 3.0F, CosmicField.WIRE, alpha * 0.10F * life);
        }
        if (drawing) {
            float[] head = raw.get(n - 1);
            LightFx.glow(graphics, head[0], head[1], 22.0f, CosmicField.FLARE, alpha * 0.80f);
        }
        LightFx.endAdditive(graphics);
    }
}
