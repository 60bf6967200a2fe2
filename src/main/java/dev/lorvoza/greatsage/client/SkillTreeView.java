/*
 * Draws a pannable, zoomable skill-tree map inside a screen rectangle and works out which node a
 * click lands on. Each node has a fixed grid position in LAYOUT. fit() picks a base zoom that
 * makes the bounding box of all positions fit the canvas, and place() turns grid positions into
 * screen pixels using the current zoom and pan. render must run before click, pan or zoom give
 * useful results, because it stores the view rectangle that canvas() and the pan bound read.
 * Ownership, affordability, level and points come from SageProgressClient on every frame, so this
 * object holds only geometry and view state.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lorvoza.greatsage.SageNode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Stateful by design: one instance keeps pan, zoom and the last view rectangle from frame to
 * frame.
 */
final class SkillTreeView {

    /**
     * Glyph scale relative to zoom, so node characters grow and shrink with the map.
     */
    private static final float SCALE = 0.75f;
    /**
     * Scale used for all secondary text: hub labels, hints, tooltip lines and the capstone note.
     */
    private static final float SMALL = 0.60f;
    /**
     * Pixels reserved above the canvas for the level, points and XP header.
     */
    private static final float HEADER = 34f;
    /**
     * Pixels per grid unit at zoom 1. Every layout coordinate is multiplied by STEP * zoom.
     */
    private static final float STEP = 34f;
    private static final float RADIUS = 9f;
    /**
     * Zero inset, so the canvas spans the full view width.
     */
    private static final float PANEL = 0f;
    private static final float FOOTER = 16f;

    /**
     * Colours are RGB only. Callers OR in an alpha byte as (a << 24).
     */
    private static final int ACQUIRED = 0xDFFCEC;
    private static final int READY = 0x8FE9C0;
    private static final int LOCKED = 0x5F7668;
    private static final int GOLD = 0xFFD27A;

    /** maximum tooltip line width before wrapping */
    private static final int WRAP = 250;

    /** grid-unit position per node (column, row) */
    private static final Map<SageNode, float[]> LAYOUT = new EnumMap<>(SageNode.class);

    /** the one-character hint for each node */
    private static final Map<SageNode, String> GLYPH = new EnumMap<>(SageNode.class);

    /**
     * Registers position and glyph together. A node left out here is never placed, drawn or
     * clickable, and links skip requirement edges that point to it.
     */
    private static void put(SageNode n, float x, float y, String glyph) {
        LAYOUT.put(n, new float[]{x, y});
        GLYPH.put(n, glyph);
    }

    static {
        // Grid units, column first. Negative rows sit higher on screen because screen y grows
        // downward. For example, RANK_ULTIMATE at (0, -8) is drawn 8 * 34 = 272 px above the hub
        // at zoom 1.
        put(SageNode.GREAT_SAGE, 0, 0, "\u5927");               // origin hub

        put(SageNode.SLOT_2, -4, -2, "\u4e26");
        put(SageNode.SLOT_3, -6, -4, "\u4e26");
        put(SageNode.SLOT_4, -7, -6, "\u4e26");
        put(SageNode.BUDGET_1, -2, -4, "\u901f");
        put(SageNode.BUDGET_2, -2, -6, "\u901f");
        put(SageNode.BUDGET_3, -3, -8, "\u901f");

        put(SageNode.RANK_RESISTANCE, 0, -2, "\u8010");
        put(SageNode.RANK_EXTRA, 0, -4, "\u7279");
        put(SageNode.RANK_UNIQUE, 0, -6, "\u552f");
        put(SageNode.RANK_ULTIMATE, 0, -8, "\u7a76");

        put(SageNode.REACH_1, 4, -2, "\u9060");
        put(SageNode.REACH_2, 6, -3, "\u9060");
        put(SageNode.CEILING_1, 3, -4, "\u9650");
        put(SageNode.CEILING_2, 3, -6, "\u9650");
        put(SageNode.CEILING_3, 3, -8, "\u9650");
        put(SageNode.STOMACH_1, 6, -4, "\u5fcd");
        put(SageNode.STOMACH_2, 7, -6, "\u5fcd");
        put(SageNode.STOMACH_3, 7, -8, "\u5fcd");
        put(SageNode.NERVE_1, 5, -6, "\u80c6");
        put(SageNode.NERVE_2, 5, -8, "\u80c6");

        put(SageNode.BUDGET_4, -3, -10, "\u901f");
        put(SageNode.BUDGET_5, -5, -12, "\u901f");
        put(SageNode.REACH_3, 8, -3, "\u9060");
        put(SageNode.CEILING_4, 3, -10, "\u9650");

        put(SageNode.PRECISION_1, -9, -1, "\u7cbe");
        put(SageNode.PRECISION_2, -11, -3, "\u7cbe");
        put(SageNode.PRECISION_3, -12, -5, "\u7cbe");
        put(SageNode.PRECISION_4, -12, -7, "\u7cbe");
        put(SageNode.PRECISION_5, -11, -9, "\u7cbe");

        put(SageNode.RECOVERY, -9, -4, "\u9084");
        put(SageNode.CAPSTONE, 0, -14, "\uff1f");
    }

    /**
     * The node under which each branch's name is drawn by hubs().
     */
    private static final Map<SageNode.Branch, SageNode> HUB = new EnumMap<>(SageNode.Branch.class);

    static {
        HUB.put(SageNode.Branch.ROOT, SageNode.GREAT_SAGE);
        HUB.put(SageNode.Branch.CAPACITY, SageNode.SLOT_2);
        HUB.put(SageNode.Branch.RANKS, SageNode.RANK_RESISTANCE);
        HUB.put(SageNode.Branch.ASSESS, SageNode.REACH_1);
        HUB.put(SageNode.Branch.INSIGHT, SageNode.PRECISION_1);
        HUB.put(SageNode.Branch.BEYOND, SageNode.CAPSTONE);
    }

    /**
     * Pan is added after scaling, so it is in screen pixels and has to be rescaled when zoom
     * changes.
     */
    private float panX, panY;            // screen pixels
    private float zoom = 1f;        // current zoom
    private float fitZoom = 1f;     // the responsive base (auto-fit scale)
    /**
     * Starts at -1, which no real signature can equal, because canvas width and height are at
     * least 60. The first render therefore always fits.
     */
    private float fittedFor = -1f;  // canvas signature the fit was computed for

    private float viewLeft, viewTop, viewWidth, viewHeight;

    /**
     * Returns {left, top, width, height}. Header and footer are removed from the height. For a
     * 400x300 view, the canvas starts 34 px down and is 300 - 34 - 16 = 250 px tall. The 60 px
     * floor keeps the fit divisions positive.
     */
    private float[] canvas() {
        return new float[]{viewLeft, viewTop + HEADER + PANEL,
                Math.max(60f, viewWidth - PANEL * 2f),
                Math.max(60f, viewHeight - HEADER - FOOTER - PANEL * 2f)};
    }

    /**
     * Returns {minX, maxX, minY, maxY} over every laid-out node. It is recomputed on each call;
     * with this layout the result is x from -12 to 8 and y from -14 to 0.
     */
    private static float[] bounds() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE,
                minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] p : LAYOUT.values()) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        return new float[]{minX, maxX, minY, maxY};
    }

    /** fit the authored map into the current canvas (centered, padded) and reset
     * pan whenever the canvas changes size */
    private void fit() {
        float[] c = canvas();
        // Packs width and height into one number, for example 400 x 250 gives 400 * 4096 + 250 =
        // 1638650.
        float sig = c[2] * 4096f + c[3];
        // An unchanged size keeps the user's zoom and pan. Only a resize resets them.
        if (sig == fittedFor) return;
        fittedFor = sig;
        float[] b = bounds();
        // Adds one cell of margin on each side. With a 20-column span this gives 22 * 34 = 748 px,
        // and the 14-row span gives 16 * 34 = 544 px.
        float needW = (b[1] - b[0] + 2f) * STEP; // one-cell breathing room
        float needH = (b[3] - b[2] + 2f) * STEP;
        // Whichever axis is tighter wins. For a 400x250 canvas, min(0.535, 0.46) = 0.46. The clamp
        // keeps the map legible (at least 0.35) even when it then overflows.
        fitZoom = Mth.clamp(Math.min(c[2] / needW, c[3] / needH), 0.35f, 1.4f);
        zoom = fitZoom;
        panX = 0f;
        panY = 0f;
    }

    /**
     * Screen x of grid column 0, placed so the middle of the bounding box lands at the canvas
     * centre. Here centerX is (-12 + 8) / 2 = -2, so at zoom 1 the origin is canvas centre + 68 +
     * panX.
     */
    private float originX() {
        float[] c = canvas();
        float[] b = bounds();
        float centerX = (b[0] + b[1]) / 2f; // visual real estate center, not node 0
        return c[0] + c[2] / 2f - centerX * STEP * zoom + panX;
    }

    private float originY() {
        float[] c = canvas();
        float[] b = bounds();
        float centerY = (b[2] + b[3]) / 2f;
        return c[1] + c[3] / 2f - centerY * STEP * zoom + panY;
    }

    /**
     * Builds a fresh list on every call, in enum declaration order, which is also draw order:
     * later nodes paint over earlier ones.
     */
    private List<Placed> place() {
        List<Placed> out = new ArrayList<>(LAYOUT.size());
        float step = STEP * zoom, ox = originX(), oy = originY();
        for (Map.Entry<SageNode, float[]> entry : LAYOUT.entrySet()) {
            out.add(new Placed(entry.getKey(),
                    ox + entry.getValue()[0] * step, oy + entry.getValue()[1] * step));
        }

        return out;
    }

    /**
     * Linear search. Returns null only for a node that has no layout entry.
     */
    private @Nullable Placed find(List<Placed> nodes, SageNode node) {
        for (Placed p : nodes)
            if (p.node == node) return p;
        return null;
    }

    private double dist(Placed p, double mx, double my) {
        double dx = mx - p.x, dy = my - p.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Inclusive on all edges, in screen pixels.
     */
    private static boolean inCanvas(float[] c, double mx, double my) {
        return mx >= c[0] && mx <= c[0] + c[2] && my >= c[1] && my <= c[1] + c[3];
    }

    /**
     * Checks only the vertical range from below the header to the view bottom. hubs() uses it to
     * drop labels whose node has scrolled out.
     */
    private boolean visibleY(float y) {
        return y >= viewTop + HEADER && y <= viewTop + viewHeight;
    }

    /**
     * fade runs from 0 to 1 and becomes the alpha byte shared by every draw. The view rectangle is
     * stored before the early return, so click() and pan() see the latest size even while the view
     * is faded out.
     */
    void render(GuiGraphics g, Font font, float l, float t, float w, float h,
                float fade, double mx, double my) {
        viewLeft = l;
        viewTop = t;
        viewWidth = w;
        viewHeight = h;
        // For example, fade 0.02 gives alpha 5, which is below 8, so nothing is drawn.
        int a = Mth.clamp(Math.round(fade * 255f), 0, 255);
        if (a < 8) return;
        fit();
        float[] c = canvas();
        List<Placed> nodes = place();

        header(g, font, l, t, w, a);

        // The scissor clips links, nodes and hub labels to the canvas. Header, hints and tooltip
        // are drawn outside it, so the tooltip can extend past the canvas.
        g.enableScissor(Math.round(c[0]), Math.round(c[1]),
                Math.round(c[0] + c[2]), Math.round(c[1] + c[3]));
        links(g, nodes, fade);
        Placed hovered = null;
        // The hit radius is a little larger than RADIUS and scales with zoom, for example 6 px at
        // zoom 0.5.
        float hit = 12f * zoom;
        for (Placed p : nodes) {
            // The canvas test stops a node that has panned under the header from reacting to the
            // mouse. If radii overlap, the last node in draw order becomes hovered.
            boolean hover = dist(p, mx, my) <= hit && inCanvas(c, mx, my);
            node(g, font, p, a, hover);
            if (hover) hovered = p;
        }
        hubs(g, font, nodes, a);
        g.disableScissor();

        hints(g, font, l, t, w, h, a);
        // Drawn last so it sits above everything, including the header.
        if (hovered != null) tooltip(g, font, hovered.node, (float) mx, (float) my, a);
    }

    private void header(GuiGraphics g, Font font, float l, float t, float w, int a) {
        PoseStack pose = g.pose();
        String level = Component.translatable("greatsage.tree.level", SageProgressClient.level()).getString();
        String points = Component.translatable("greatsage.tree.points", SageProgressClient.points()).getString();
        String line = level + "   " + points;
        pose.pushPose();
        // Right-aligned: translate to the right edge, then draw at minus the text width.
        pose.translate(l + w, t + 2f, 0);
        pose.scale(0.75f, 0.75f, 1f);
        g.drawString(font, line, -font.width(line), 0,
                (a << 24) | (SageProgressClient.points() > 0 ? GOLD : ACQUIRED), true);
        pose.popPose();

        // A 96 px bar whose filled part is levelProgress times the width, so 0.25 fills 24 px.
        float barW = 96f, barX = l + w - barW, barY = t + 14f;
        g.fill(Math.round(barX), Math.round(barY), Math.round(barX + barW), Math.round(barY + 2f),
                (Math.round(a * 0.35f) << 24) | 0x0B2419);
        g.fill(Math.round(barX), Math.round(barY),
                Math.round(barX + barW * SageProgressClient.levelProgress()), Math.round(barY + 2f),
                (a << 24) | 0x8FE9C0);
        String xp = SageProgressClient.maxed()
                ? Component.translatable("greatsage.tree.max").getString()
                : SageProgressClient.xpIntoLevel() + " / " + SageProgressClient.xpForLevel();
        pose.pushPose();
        pose.translate(l + w, barY + 4f, 0);
        pose.scale(0.6f, 0.6f, 1f);
        g.drawString(font, xp, -font.width(xp), 0, (Math.round(a * 0.65f) << 24) | 0x7FA593, false);
        pose.popPose();
    }

    /**
     * For each node, one elbow from every requirement to that node. The line lights when the
     * requirement is owned, whatever the state of the dependent node.
     */
    private void links(GuiGraphics g, List<Placed> nodes, float fade) {
        for (Placed p : nodes)
            for (SageNode req : p.node.requirements()) {
                Placed r = find(nodes, req);
                if (r == null) continue;
                boolean lit = SageProgressClient.has(req);
                elbow(g, r.x, r.y, p.x, p.y, lit ? READY : 0x2A4438, fade * (lit ? 0.75f : 0.5f));
            }
    }

    /** a simple two-segment elbow: straight along the dominant axis, then the diagonal remainder */
    private void elbow(GuiGraphics g, float ax, float ay, float bx, float by,
                       int rgb, float fade) {
        float dx = bx - ax, dy = by - ay;
        float ux, uy;
        if (Math.abs(dx) > Math.abs(dy)) {
            ux = ax + Math.signum(dx) * (Math.abs(dx) - Math.abs(dy));
            uy = ay;
        } else {
            ux = ax;
            uy = ay + Math.signum(dy) * (Math.abs(dy) - Math.abs(dx));
        }
        segment(g, ax, ay, ux, uy, rgb, fade);
        segment(g, ux, uy, bx, by, rgb, fade);
    }

    /** one segment as a rotated thin fill */
    private void segment(GuiGraphics g, float ax, float ay, float bx, float by, int rgb, float fade) {
        float dx = bx - ax, dy = by - ay;
        float len = Mth.sqrt(dx * dx + dy * dy);
        int a = Mth.clamp(Math.round(fade * 255f), 0, 255);
        // Skips sub-pixel segments and near-invisible alpha.
        if (len < 0.5f || a < 4) return;
        float th = Math.max(1f, zoom);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ax, ay, 0);
        pose.mulPose(Axis.ZP.rotation((float) Math.atan2(dy, dx)));
        g.fill(0, Math.round(-th / 2f), Math.round(len), Math.round(th / 2f) + 1,
                (a << 24) | rgb);
        pose.popPose();
    }

    private void node(GuiGraphics g, Font font, Placed p, int a, boolean hover) {
        SageNode node = p.node;
        boolean has = SageProgressClient.has(node);
        boolean afford = SageProgressClient.affordable(node);
        boolean capstone = node == SageNode.CAPSTONE;
        // Precedence: capstone, then acquired, then affordable, then locked.
        int rgb = capstone ? GOLD : has ? ACQUIRED : afford ? READY : LOCKED;

        float r = RADIUS * zoom;
        // An opaque backing square under normal blending, so the additive glow and rings that
        // follow brighten on top of it.
        g.fill(Math.round(p.x - r), Math.round(p.y - r), Math.round(p.x + r), Math.round(p.y + r),
                (Math.round(a * 0.94f) << 24) | 0x071A12);
        LightFx.beginAdditive();
        float power = has ? 0.8f : afford ? 0.55f : 0.22f;
        // Hover adds 0.3, capped at 1. A locked node goes from 0.22 to 0.52.
        if (hover) power = Math.min(1f, power + 0.3f);
        LightFx.glow(g, p.x, p.y, r * 2.6f, rgb, (a / 255f) * power * 0.6f);
        LightFx.ring(g, p.x, p.y, r, rgb, (a / 255f) * (has || capstone ? 0.95f : 0.6f));
        // A second, inner ring marks an acquired node.
        if (has) LightFx.ring(g, p.x, p.y, r - 2.5f, rgb, (a / 255f) * 0.7f);
        LightFx.endAdditive(g);
        String glyph = GLYPH.getOrDefault(node, "?");
        float gScale = SCALE * zoom;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(p.x, p.y, 0);
        pose.scale(gScale, gScale, 1f);
        // Centres the glyph on the node by offsetting half its width and half the line height.
        g.drawString(font, glyph, -font.width(glyph) / 2, -font.lineHeight / 2 + 1,
                (a << 24) | (has || capstone ? 0xFFFFFF : rgb), false);
        pose.popPose();

        if (capstone) {
            String soon = Component.translatable("greatsage.tree.soon").getString();
            pose.pushPose();
            pose.translate(p.x, p.y + r + 2f, 0);
            pose.scale(SMALL, SMALL, 1f);
            g.drawString(font, soon, -font.width(soon) / 2, 0, (Math.round(a * 0.78f) << 24) | GOLD, false);
            pose.popPose();
        }
    }

    /**
     * Labels each branch above its hub node, except ROOT, whose label goes below.
     */
    private void hubs(GuiGraphics g, Font font, List<Placed> nodes, int a) {
        PoseStack pose = g.pose();
        for (Map.Entry<SageNode.Branch, SageNode> entry : HUB.entrySet()) {
            Placed p = find(nodes, entry.getValue());
            if (p == null || !visibleY(p.y)) continue;
            // Upper-cased with Locale.ROOT so the result does not depend on the system locale.
            String word = Component.translatable(entry.getKey().key()).getString().toUpperCase(Locale.ROOT);
            boolean top = entry.getKey() == SageNode.Branch.ROOT;
            // At zoom 1, the root label starts 13 px below the centre and the others start 20 px
            // above it.
            float cy = top ? p.y + RADIUS * zoom + 4f : p.y - RADIUS * zoom - 11f;
            pose.pushPose();
            pose.translate(p.x, cy, 0);
            pose.scale(SMALL, SMALL, 1f);
            g.drawString(font, word, -font.width(word) / 2, 0, (Math.round(a * 0.9f) << 24) | GOLD, false);
            pose.popPose();
        }
    }

    private record Placed(SageNode node, float x, float y) {}

    private void hints(GuiGraphics g, Font font, float l, float t, float w, float h, int a) {
        String line = Component.translatable("greatsage.tree.hints").getString();
        PoseStack pose = g.pose();
        pose.pushPose();
        // Bottom-left, inside the footer strip reserved below the canvas.
        pose.translate(l, t + h - 9f, 0);
        pose.scale(SMALL, SMALL, 1f);
        g.drawString(font, line, 0, 0, (Math.round(a * 0.55f) << 24) | 0x6F8C7E, false);
        pose.popPose();
    }

    /** width-capped word wrap, emitting one string per rendered line */
    private void wrap(List<String> out, Font font, String text) {
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.width(candidate) > WRAP) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (line.length() > 0) out.add(line.toString());
    }

    /**
     * Line order is title, wrapped description, cost if unowned and payable, then either the
     * capstone note or each unmet level and node requirement.
     */
    private void tooltip(GuiGraphics g, Font font, SageNode node, float mx, float my, int a) {
        List<String> lines = new ArrayList<>();
        lines.add(Component.translatable(node.labelKey()).getString());
        wrap(lines, font, Component.translatable(node.descriptionKey()).getString());

        if (node.payable() && !SageProgressClient.has(node))
            lines.add(Component.translatable("greatsage.tree.cost", node.cost()).getString());
        if (node == SageNode.CAPSTONE) {
            wrap(lines, font, Component.translatable("greatsage.tree.soon.desc").getString());
        } else if (!SageProgressClient.has(node)) {
            if (SageProgressClient.level() < node.minLevel())
                wrap(lines, font, Component.translatable("greatsage.tree.needLevel", node.minLevel()).getString());
            for (SageNode req : SageProgressClient.missing(node))
                wrap(lines, font, Component.translatable("greatsage.tree.needNode",
                        Component.translatable(req.labelKey())).getString());
        }

        int w = 0;
        // Box width is the widest line at SMALL scale plus 10 px padding. Height is 8 px per line
        // plus 7, so three lines give 31.
        for (String s : lines) w = Math.max(w, Math.round(font.width(s) * SMALL));
        w += 10;
        int h = lines.size() * 8 + 7;
        float tx = mx + 12f;
        // Flips to the left of the cursor when the box would pass the view's right edge.
        if (tx + w > viewLeft + viewWidth) tx = mx - 12f - w;
        // Moves up so the box stays 2 px above the view bottom.
        float ty = Math.min(my + 6f, viewTop + viewHeight - h - 2f);

        g.fill(Math.round(tx), Math.round(ty), Math.round(tx) + w, Math.round(ty) + h,
                (Math.round(a * 0.95f) << 24) | 0x04140E);
        int ring = (Math.round(a * 0.7f) << 24) | 0x8FE9C0;
        // Only top and bottom borders are drawn.
        g.fill(Math.round(tx), Math.round(ty), Math.round(tx) + w, Math.round(ty) + 1, ring);
        g.fill(Math.round(tx), Math.round(ty) + h - 1, Math.round(tx) + w, Math.round(ty) + h, ring);

        PoseStack pose = g.pose();
        for (int i = 0; i < lines.size(); i++) {
            pose.pushPose();
            pose.translate(tx + 5f, ty + 4f + i * 8f, 0);
            pose.scale(SMALL, SMALL, 1f);
            g.drawString(font, lines.get(i), 0, 0,
                    (a << 24) | (i == 0 ? ACQUIRED : 0x9FBFAF), false);
            pose.popPose();
        }
    }

    /**
     * Returns the first node in layout order within the hit radius, or null. It relies on the
     * rectangle stored by the last render.
     */
    @Nullable SageNode click(double mx, double my, float l, float t, float w) {
        float hit = 12f * zoom;
        // Clicks use the same 12 pixel radius scaled by zoom and the same canvas bounds as
        // hovering, so what highlights is what can be clicked.
        float[] c = canvas();
        for (Placed p : place()) if (dist(p, mx, my) <= hit && inCanvas(c, mx, my)) return p.node;
        return null;
    }

    boolean scrollable() {
        return false;
    }

    void pan(double dx, double dy) {
        // generous clamp so the view can wander a little past the real estate
        float bound = Math.max(viewWidth, viewHeight) * 2f;
        panX = (float) Mth.clamp(panX + dx, -bound, bound);
        panY = (float) Mth.clamp(panY + dy, -bound, bound);
    }

    void zoom(double delta) {
        // zoom about the canvas center: scale the pan with the zoom so the
        // center stays put; clamp so it never collapses below the auto-fit
        float before = zoom;
        // Each unit of delta changes zoom by 0.08, between the fitted zoom and 2.2. From zoom 1
        // with pan 100, a delta of 1 gives zoom 1.08 and pan 108.
        zoom = (float) Mth.clamp(zoom + delta * 0.08f, fitZoom, 2.2f);
        float scale = zoom / before;
        panX *= scale;
        panY *= scale;
    }

    /**
     * Restores the fitted zoom without recomputing the fit. fittedFor is untouched, so the next
     * render does not refit.
     */
    void resetPan() {
        panX = 0;
        panY = 0;
        zoom = fitZoom;
    }
}
