/*
 * Collects the local player's learned skills into tiers, filters and sorts them through facets,
 * and draws either a ring of tiers or a wrapped, threaded grid of skills. rebuild must run first:
 * it fills byTier and tiers, then builds the facets that nodesOf reads. nodesOf caches each tier's
 * filtered, sorted list in shown; any filter change calls invalidate, which empties that cache.
 * Each render records fresh hit boxes, but hover is picked from the boxes of the frame before,
 * since pick runs before they are cleared.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.SageNode;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The player's learned skills, grouped by tier and laid out as a drifting
 * constellation.
 *
 * Tier view: tiers spread around a ring, each joined to the centre by a slow
 * energy thread. Drill into a tier, or search, and the skills are laid out in
 * serpentine rows joined by one continuous thread.
 *
 * Everything moves, but slowly and by sine, never randomly - it should look
 * alive, not jittery.
 */
final class SkillGraph {

    /**
     * Scale applied to skill labels, both when drawn and when measured for wrapping; GAP is the
     * horizontal space added to each measured label width.
     */
    private static final float SKILL_SCALE = 0.75f;
    private static final float GAP         = 20f;

    /** Far smaller than the spacing between labels, so drift never tangles the
     * threading, only gives it the quality of being alive. */
    private static final float DRIFT       = 1.8f;

    /** True while the player's progress has not yet unlocked this tier's rank. */
    static boolean rankLocked(String tier) {
        // A null tier becomes the empty string and falls to the default branch, so it is never
        // locked.
        SageNode gate = switch (tier == null ? "" : tier.toLowerCase(Locale.ROOT)) {
            case "resistance" -> SageNode.RANK_RESISTANCE;
            case "extra"      -> SageNode.RANK_EXTRA;
            case "unique"     -> SageNode.RANK_UNIQUE;
            case "ultimate"   -> SageNode.RANK_ULTIMATE;
            default -> null;
        };
        // Tiers with no mapped rank, and tiers whose rank node is already held, both count as
        // unlocked.
        return gate != null && !SageProgressClient.has(gate);
    }

    /**
     * Records compare by all four components, which lets render match a node against the hovered
     * object with equals.
     */
    record Node(ResourceLocation id, Component name, String tier, boolean mastered) {
        /** Mastered and rank-locked skills cannot be analysed. */
        boolean analysable() {
            return !mastered && !rankLocked(tier);
        }
    }

    /**
     * Full, unfiltered nodes per tier; tiers holds the same keys in display order.
     */
    private final Map<String, List<Node>> byTier = new LinkedHashMap<>();
    private final List<String> tiers = new ArrayList<>();

    // ---- field --------------------------------------------------------------

    private final SageFilters filters = new SageFilters(this::invalidate);
    /**
     * Null until buildFacets runs; nodesOf and ordering treat a null facet as no filter or the
     * default choice.
     */
    private @Nullable SageFilters.Facet tierFacet, stateFacet, sortFacet, orderFacet;
    /**
     * Cache of nodesOf results per tier, valid only until invalidate or buildFacets clears it.
     */
    private final Map<String, List<Node>> shown = new LinkedHashMap<>();

    /**
     * Reads the learned skills, groups them by lowercase tier name, then orders the tiers by
     * config before resetting facets and view.
     */
    void rebuild(LocalPlayer player) {
        byTier.clear();
        tiers.clear();
        Map<String, List<Node>> fresh = new LinkedHashMap<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            // Instances that are not a Skill, or whose skill has no type, cannot be placed in a
            // tier and are skipped.
            if (!(instance.getSkill() instanceof Skill skill) || skill.getType() == null) continue;
            ResourceLocation id = skill.getRegistryName();
            if (id == null) continue;
            String tier = skill.getType().getSerializedName().toLowerCase(Locale.ROOT);
            // Resistances with negative mastery are left out.
            if ("resistance".equals(tier) && instance.getMastery() < 0) continue;
            // The linked map keeps tiers in the order they were first met, which the fallback loop
            // below relies on.
            fresh.computeIfAbsent(tier, t -> new ArrayList<>())
                    .add(new Node(id, skill.getName(), tier, instance.isMastered(player)));
        }

        // Config entries are trimmed and lowercased before lookup; remove takes each found tier
        // out so a repeated entry finds nothing the second time. With config " Unique", "extra"
        // and found tiers extra, common, unique, the result is unique, extra, common.
        for (String raw : GreatSageConfig.TIER_ORDER.get()) {
            String tier = raw.trim().toLowerCase(Locale.ROOT);
            List<Node> nodes = fresh.remove(tier);
            if (nodes != null && !nodes.isEmpty()) {
                byTier.put(tier, nodes);
                tiers.add(tier);
            }
        }
        // Tiers missing from the configured order follow in the order they were found.
        fresh.forEach((tier, nodes) -> {
            if (!nodes.isEmpty()) {
                byTier.put(tier, nodes);
                tiers.add(tier);
            }
        });
        // New tiers need new facet options; the drill-in and pan are reset because the old tier
        // may no longer exist.
        buildFacets();
        expanded = null;
        panY = 0;

    }

    private void buildFacets() {
        // Starts from no facets and an empty cache so the options match the freshly built tiers.
        filters.clear();
        shown.clear();
        List<SageFilters.Option> tierOpts = new ArrayList<>();
        for (String tier : tiers) {
            // One option per tier, with its translated name and tier colour.
            tierOpts.add(new SageFilters.Option(tier,
                    Component.translatable("greatsage.filter.tier." + tier).getString(),
                    AnnouncementOverlay.tierColor(tier)));
        }
        tierFacet = filters.add("greatsage.filter.tier", true, tierOpts);
        stateFacet = filters.add("greatsage.filter.state", false, List.of(
                state("all"), state("analysable"), state("mastered")));
        sortFacet = filters.add("greatsage.filter.sort", false, List.of(sort("name"), sort("tier")));
        orderFacet = filters.add("greatsage.filter.order", false, SageFilters.order(false));
    }

    private static SageFilters.Option state(String value) {
        return new SageFilters.Option(value,
                Component.translatable("greatsage.filter.state." + value).getString());
    }

    private static SageFilters.Option sort(String value) {
        return new SageFilters.Option(value,
                Component.translatable("greatsage.filter.sort." + value).getString());
    }

    SageFilters filters() {
        return filters;
    }

    /**
     * Registered as the filters' change callback: dropping the cache makes nodesOf recompute with
     * the new choices, and the pan resets because content height changes.
     */
    private void invalidate() {
        shown.clear();
        panY = 0;
    }

    // ---- field & state ------------------------------------------------------

    /** The nodes of one tier that pass the filters, sorted by the field. */
    private List<Node> nodesOf(String tier) {
        // Cache hit; the list is shared, so callers must not modify it.
        List<Node> cached = shown.get(tier);
        if (cached != null) return cached;
        List<Node> out = new ArrayList<>();
        for (Node node : byTier.getOrDefault(tier, List.of())) {
            // Every node in a tier's list has that tier, so this either keeps or hides the whole
            // tier.
            if (tierFacet != null && !tierFacet.accepts(node.tier())) continue;
            // Filters by the state facet's selected value, interpreted by keeps.
            if (stateFacet != null && !keeps(node, stateFacet.single())) continue;
            out.add(node);
        }
        // Each tier's list is sorted on its own; matches re-sorts after merging tiers.
        out.sort(ordering());
        shown.put(tier, out);
        return out;
    }

    /**
     * Tiers with at least one node after filtering, in display order.
     */
    private List<String> visibleTiers() {
        List<String> out = new ArrayList<>();
        for (String tier : tiers) if (!nodesOf(tier).isEmpty()) out.add(tier);
        return out;
    }

    /**
     * "all" and any value not listed keep every node.
     */
    private static boolean keeps(Node node, String state) {
        return switch (state) {
            case "analysable" -> node.analysable();
            case "mastered"   -> node.mastered();
            default           -> true;
        };
    }

    /**
     * Names are compared lowercase. With "tier" the key is the tier's position in tiers, then
     * name: for tiers unique, extra, all unique skills come first. "desc" reverses the whole
     * comparator, so extra would lead and names run Z to A.
     */
    private Comparator<Node> ordering() {
        Comparator<Node> byName = Comparator.comparing(
                n -> n.name().getString().toLowerCase(Locale.ROOT));
        String sort = sortFacet == null ? "name" : sortFacet.single();
        Comparator<Node> base = "tier".equals(sort)
                ? Comparator.<Node>comparingInt(n -> tiers.indexOf(n.tier())).thenComparing(byName)
                : byName;
        return orderFacet != null && "desc".equals(orderFacet.single()) ? base.reversed() : base;
    }

    /**
     * Counts nodes that pass the filters, unlike total.
     */
    int shownCount() {
        int total = 0;
        for (String tier : tiers) total += nodesOf(tier).size();
        return total;
    }

    /** The whole catalogue, regardless of what the field currently shows. */
    int total() {
        int total = 0;
        for (List<Node> nodes : byTier.values()) total += nodes.size();
        return total;
    }

    boolean isEmpty()          { return visibleTiers().isEmpty(); }
    /**
     * True if any visible tier holds a skill that is neither mastered nor rank-locked.
     */
    boolean hasAnalysable()    {
        for (String tier : visibleTiers()) if (hasAnalysable(tier)) return true;
        return false;
    }
    boolean hasAnalysable(String tier) {
        for (Node n : nodesOf(tier)) if (n.analysable()) {
            return true;
        }
        return false;
    }

    /**
     * The tier drilled into, or null for the ring view.
     */
    private @Nullable String expanded;
    /**
     * Either a tier name String or a Node, whatever the cursor was over in the last frame.
     */
    private @Nullable Object hovered;
    private String query = "";
    /**
     * Vertical offset added to grid positions; contentHeight and viewHeight bound it through
     * maxPan.
     */
    private float panY;
    private float contentHeight, viewHeight;

    @Nullable String expanded() { return expanded; }
    void collapse() { expanded = null; panY = 0; }
    /**
     * Expanding the tier already open collapses back to the ring.
     */
    void expand(String tier) { expanded = tier.equals(expanded) ? null : tier; panY = 0; }

    String query() { return query; }
    void setQuery(String q) { query = q; panY = 0; }

    /** Shown skills whose name contains the search query. */
    private List<Node> matches() {
        // Only reached while searching, so the needle is never empty here.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Node> out = new ArrayList<>();
        for (String tier : visibleTiers()) {
            for (Node node : nodesOf(tier)) {
                if (node.name().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                    out.add(node);
                }
            }
        }
        // Re-sorted because tiers were concatenated, each sorted separately.
        out.sort(ordering());
        return out;
    }
    boolean searching()        { return !query.trim().isEmpty(); }

    void pan(double dy) {
        // Clamped symmetrically so the content can move at most maxPan either way.
        panY = Mth.clamp((float) (panY + dy), -maxPan(), maxPan());
    }

    void resetPan() {
        panY = 0;
    }

    private float maxPan() {
        // Half the overflow plus a 24-pixel margin: content 300 in a view of 200 gives 50 + 24 =
        // 74. When content fits, for example 100 in 200, the result is negative and clamps to 0.
        return Math.max(0, (contentHeight - viewHeight) / 2f + 24);
    }
    /**
     * Needs more than one pixel of travel to count as scrollable.
     */
    boolean scrollable()       { return maxPan() > 1; }

    /** Where the visible window sits in the whole list, 0 to 1. */
    float scrollFraction() {
        float span = maxPan() * 2f;
        // Maps panY from -maxPan to +maxPan onto 0 to 1; with maxPan 74, panY -74 gives 0 and 74
        // gives 1.
        return span <= 0 ? 0 : (panY + maxPan()) / span;
    }

    void render(GuiGraphics g, Font f, float cx, float cy, float w, float h, float t,
                float alpha, @Nullable ResourceLocation analysing, double mx, double my) {
        // Uses the hit boxes still held from the previous frame, before they are cleared below.
        hovered = pick(mx, my);
        hitBoxes.clear();
        hitTargets.clear();
        viewHeight = h;
        if (searching()) {
            grid(g, f, matches(), cx, cy, w, h, t, alpha, analysing, null);
        } else if (expanded == null) {
            // The ring has no scrollable height; with contentHeight 0, maxPan is 0 for any view of
            // at least 48.
            contentHeight = 0;
            // Ring radius is 40% of the smaller view dimension.
            renderTiers(g, f, cx, cy, Math.min(w, h) * 0.4f, t, alpha);
        } else {
            grid(g, f, nodesOf(expanded), cx, cy, w, h, t, alpha, analysing, expanded);
        }
    }

    // ---- tier constellation -------------------------------------------------

    /**
     * The overview: tiers spread around a ring, each threaded to the centre.
     * Drill in for its skills.
     */
    private void renderTiers(GuiGraphics g, Font f, float cx, float cy, float radius,
                             float t, float alpha) {
        List<String> visible = visibleTiers();

        // A glowing centre with one energy cord out to each tier.
        LightFx.beginAdditive();
        LightFx.glow(g, cx, cy, 24f, 0xDFFCEC, alpha * 0.35f);
        LightFx.glow(g, cx, cy, 8f, 0xffffff, alpha * 0.8f);
        for (int i = 0; i < visible.size(); i++) {
            // Same index and time as the label loop, so each cord ends exactly at its label.
            float[] p = tierPos(i, visible.size(), cx, cy, radius, t);
            thread(g, cx, cy, p[0], p[1], t, i, alpha * 0.5f);
        }
        LightFx.endAdditive(g);
        for (int i = 0; i < visible.size(); i++) {
            String tier = visible.get(i);
            float[] p = tierPos(i, visible.size(), cx, cy, radius, t);
            boolean locked = rankLocked(tier);

            // Remaining count is filtered skills minus mastered ones.
            int left = nodesOf(tier).size() - analysedCount(tier);
            String label = Component.translatable("greatsage.tier." + tier).getString()
                    .toUpperCase(Locale.ROOT);
            // Locked tiers show no count.
            if (!locked) label += "  " + left;

            int col = locked ? 0x6F8C7E : AnnouncementOverlay.tierColor(tier);
            // Locked tiers are faint at 0.3; tiers with nothing left to analyse are dimmed to
            // 0.45.
            float dim = locked ? 0.3f
                    : (hasAnalysable(tier) ? 1f : 0.45f);
            node(g, f, p[0], p[1], label, col, alpha * dim,
                    false, 0.9f, tier.equals(hovered));
            // Hit box matches the 0.9 label scale; the target is the tier name.
            record(p[0], p[1], f.width(label) * 0.9f, f.lineHeight * 0.9f, tier);
        }
    }

    private int analysedCount(String tier) {
        int n = 0;
        for (Node node : nodesOf(tier)) {
            // Mastery is what counts as analysed here.
            if (node.mastered()) n++;
        }
        return n;
    }

    // ---- node network -------------------------------------------------------

    private void grid(GuiGraphics g, Font f, List<Node> nodes, float cx, float cy,
                      float w, float h, float t, float alpha,
                      @Nullable ResourceLocation analysing, @Nullable String tier) {
        // Wrap the nodes into as many rows as they need.
        float lineH = f.lineHeight * SKILL_SCALE + 15;

        // Greedy wrap: a row is closed when adding the next label would exceed w. With w 200 and
        // widths 90, 90, 90, rows are 180 and 90; one label wider than w still gets a row of its
        // own.
        List<List<Node>> rows = new ArrayList<>();
        List<Float> rowW = new ArrayList<>();
        List<Node> row = new ArrayList<>();
        float width = 0;
        for (Node node : nodes) {
            float bw = f.width(node.name().getString()) * SKILL_SCALE + GAP;
            if (!row.isEmpty() && width + bw > w) {
                rows.add(row);
                rowW.add(width);
                row = new ArrayList<>();
                width = 0;
            }
            row.add(node);
            width += bw;
        }
        if (!row.isEmpty()) {
            rows.add(row);
            rowW.add(width);
        }

        // Also read by maxPan to limit panning.
        contentHeight = rows.size() * lineH;
        // Centres the block vertically; the half-line puts y at each row's middle.
        float startY = cy - contentHeight / 2 + lineH / 2 + panY;

        // One continuous thread, snaking row to row, so a long list reads as a
        // single line rather than islands.
        List<float[]> points = new ArrayList<>();
        List<Node> order = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            List<Node> current = rows.get(r);
            float x = cx - rowW.get(r) / 2f;
            float y = startY + r * lineH;
            List<Node> rowOrder = new ArrayList<>(current);
            // Odd rows are placed in reverse of their sorted order; points and order both follow
            // placement, so index i in points matches order[i].
            if (r % 2 == 1) Collections.reverse(rowOrder); // serpentine
            for (Node node : rowOrder) {
                float bw = f.width(node.name().getString()) * SKILL_SCALE + GAP;
                // The drift seed is the node's position across all rows, so each label drifts on
                // its own phase.
                points.add(drift(x + bw / 2f, y, t, order.size()));
                order.add(node);
                x += bw;
            }
        }

        // The heading (tier name or result count) is threaded into the head of the snake.
        float headY = cy - contentHeight / 2 - 26 + panY;
        LightFx.beginAdditive();
        if (!points.isEmpty()) {
            // First cord joins the heading to the first skill; the rest link each skill to the
            // next.
            thread(g, cx, headY, points.get(0)[0], points.get(0)[1], t, 0, alpha * 0.4f);
            for (int i = 1; i < points.size(); i++) {
                thread(g, points.get(i - 1)[0], points.get(i - 1)[1],
                        points.get(i)[0], points.get(i)[1], t, i, alpha * 0.26f);
            }
        }
        LightFx.endAdditive(g);

        // Tier name while drilled in, otherwise the result count for a search.
        String head = tier != null
                ? Component.translatable("greatsage.tier." + tier).getString().toUpperCase(Locale.ROOT)
                : Component.translatable("greatsage.menu.search.results", nodes.size()).getString();
        int col = tier != null ? AnnouncementOverlay.tierColor(tier) : 0xDFFCEC;
        node(g, f, cx, headY, head, col, alpha, true, 0.9f, tier != null && tier.equals(hovered));
        if (tier != null) {
            // Only the tier heading is recorded as a target; the search heading is not hoverable.
            record(cx, headY, f.width(head) * 0.9f, f.lineHeight * 0.9f, tier);
        }

        for (int i = 0; i < order.size(); i++) {
            Node skill = order.get(i);
            float[] p = points.get(i);
            // Blacklisted skills are shown in parentheses and dimmed.
            boolean muted = GreatSageConfig.blacklisted(skill.id().toString());
            String label = muted ? "(" + skill.name().getString() + ")"
                    : skill.name().getString();

            // The skill currently being analysed is drawn white with the pulse edge.
            boolean now = analysing != null && analysing.equals(skill.id());
            int color = now ? 0xffffff
                    : (skill.mastered() ? 0x6F8C7E : AnnouncementOverlay.tierColor(skill.tier()));
            // Fades multiply: a mastered, blacklisted skill gets 0.5 × 0.55 = 0.275 of alpha.
            float a = alpha * (skill.mastered() ? 0.5f : 1f) * (muted ? 0.55f : 1f);

            node(g, f, p[0], p[1], label, color, a, now, SKILL_SCALE, skill.equals(hovered));
            // Box width uses the drawn label, parentheses included.
            record(p[0], p[1], f.width(label) * SKILL_SCALE, f.lineHeight * SKILL_SCALE, skill);
        }
    }

    /** A label on a dark backdrop, edged in its colour when hovered or emphasised. */
    private void node(GuiGraphics g, Font f, float x, float y, String text, int color,
                      float alpha, boolean pulse, float scale, boolean hovered) {
        // Labels under 8 of 255 alpha are skipped entirely.
        int a = Mth.clamp(Math.round(alpha * 255), 0, 255);
        if (a < 8) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // Hover enlarges the label by 10% around its centre, since the pose was translated first.
        pose.scale(scale * (hovered ? 1.1f : 1f), scale * (hovered ? 1.1f : 1f), 1f);
        int w = f.width(text);
        // Offsets centre the text on the translated origin.
        int left = -w / 2;
        int top = -f.lineHeight / 2;
        int bottom = top + f.lineHeight + 1;

        // Backdrop alpha is 66% of a, or 86% when hovered: at a 255 that is 168 or 219, shifted
        // into the top byte of the ARGB colour.
        g.fill(left - 4, top - 2, left + w + 4, bottom, (Math.round(a * (hovered ? 0.86f : 0.66f)) << 24) | 0x04140e);
        if (hovered) {
            // Hover draws a full one-pixel outline on all four sides.
            int edge = (a << 24) | color;
            g.fill(left - 4, top - 2, left + w + 4, top - 1, edge);
            g.fill(left - 4, bottom - 1, left + w + 4, bottom, edge);
            g.fill(left - 4, top - 2, left - 3, bottom, edge);
            g.fill(left + w + 3, top - 2, left + w + 4, bottom, edge);
        } else
        if (pulse) {
            // Pulse draws only top and bottom edges, at 75% alpha.
            int edge = (Math.round(a * 0.75f) << 24) | color;
            g.fill(left - 4, top - 2, left + w + 4, top - 1, edge);
            g.fill(left - 4, bottom - 1, left + w + 4, bottom, edge);
        }
        // Hovered text turns white; otherwise it keeps its colour.
        g.drawString(f, text, left, top, (a << 24) | (hovered ? 0xffffff : color), true);
        pose.popPose();
    }

    /**
     * An energy cord between two points: a quadratic curve whose sag breathes
     * with a sine, fading out toward its ends.
     */
    private void thread(GuiGraphics g, float ax, float ay, float bx, float by, float t,
                        int seed, float alpha) {
        // Sag swings between 3.5 and 10.5 pixels; the seed offsets each cord's phase.
        float sag = 7f + 3.5f * Mth.sin(t * 0.0009f + seed * 0.7f);
        // The control point is the midpoint pushed down by the sag, giving a hanging curve.
        float mx = (ax + bx) * .5f, my = (ay + by) * 0.5f + sag;

        int steps = 10;
        // Samples 1 to 9 of 10; the endpoints themselves get no glow.
        for (int i = 1; i < steps; i++) {
            float u = i / (float) steps;
            float s = 1 - u;
            // Quadratic Bézier from a through the control point to b.
            float sx = s * s * ax + 2 * s * u * mx + u * u * bx;
            float sy = s * s * ay + 2 * s * u * my + u * u * by;

            // Fade ramps in over three samples at each end: 1/3, 2/3, then full, back down to 1/3
            // at sample 9.
            float fade = Math.min(1f, Math.min(i, steps - i) / 3f);
            LightFx.glow(g, sx, sy, 2.4f, 0x8FE9C0,
                    alpha * fade);
        }
    }

    // ---- motion -------------------------------------------------------------

    private float[] tierPos(int index, int count, float cx, float cy, float radius, float t) {
        // Tiers start at the top (-90°) and are spaced evenly; four tiers land at -90, 0, 90 and
        // 180 degrees. Math.max avoids dividing by zero.
        float deg = -90f + index * (360f / Math.max(1, count));
        float rad = deg * Mth.DEG_TO_RAD;
        // The vertical radius is cut to 82%, flattening the ring into an ellipse.
        return drift(cx + Mth.cos(rad) * radius, cy + Mth.sin(rad) * radius * 0.82f, t, index);
    }

    /**
     * Slow, low-amplitude sine drift. No per-frame randomness anywhere - the
     * same moment always lands in the same place, which is what makes it read
     * as motion rather than jitter.
     */
    private float[] drift(float x, float y, float t, int seed) {
        // X and Y use different rates and phase scales, so each point traces a slow loop rather
        // than a line.
        float phase = seed * 0.7f;
        return new float[]{
                x + Mth.sin(t * 0.00042f + phase) * DRIFT,
                y + Mth.cos(t * 0.00036f + phase * 1.3f) * DRIFT};
    }

    // ---- hit testing (drawn positions drift, so hits are recorded per frame) -

    private final List<float[]> hitBoxes = new ArrayList<>();
    private final List<Object> hitTargets = new ArrayList<>();

    private void record(float cx, float cy, float w, float h, Object target) {
        // Stored as x, y, width, height, padded 5 pixels sideways and 4 vertically around the
        // label.
        hitBoxes.add(new float[]{cx - w / 2 - 5, cy - h / 2 - 4, w + 10, h + 8});
        hitTargets.add(target);
    }

    /** What sits under the cursor, as of the frame just drawn. */
    @Nullable Object pick(double mx, double my) {
        // The first recorded box that contains the cursor wins, so in the grid the heading beats
        // an overlapping skill.
        for (int i = 0; i < hitBoxes.size(); i++) {
            float[] b = hitBoxes.get(i);
            if (mx >= b[0] && mx <= b[0] + b[2] && my >= b[1] && my <= b[1] + b[3]) {
                return hitTargets.get(i);
            }
        }
        return null;
    }

}
