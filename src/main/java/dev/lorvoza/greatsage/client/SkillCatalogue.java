/*
 * Builds a catalogue of every registered Tensura skill for the local player, recording ownership,
 * mastery and acquisition cost, then filters, sorts and draws it as a scrollable list with a
 * detail pane. rebuild has to run first. It fills the entry list, reads the configured tier order
 * and creates the filter facets, whose changes call invalidate. visible computes the filtered,
 * sorted rows lazily and caches them in shown; query and facet changes clear that cache and reset
 * scrolling. render records the view and content heights that pan and scrollFraction depend on,
 * and pick maps the cursor back through the same pan offset and row height.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Every Tensura skill — owned or not — with filtering, sorting, virtual scrolling, and a
 * click-to-open detail pane. Compact rows, since a full catalogue runs long.
 */
final class SkillCatalogue {

    private static final float SCALE = 0.75F;
    /**
     * Fixed row height. contentHeight, the visible-row window in render and the index arithmetic
     * in pick all assume every row is exactly this tall.
     */
    private static final float ROW = 13.0F;

    /**
     * Immutable snapshot taken at rebuild time, so ownership, mastery and cost only change on the
     * next rebuild. Record equality compares all components, which select relies on to toggle.
     */
    record Entry(ResourceLocation id, Component name, String tier, boolean owned,
                 double mastery, int maxMastery, double cost) {
        float ratio() {
            // Returns zero when maxMastery is not positive, which avoids a division by zero, and
            // clamps overshoot: mastery 150 of 100 gives 1.0, and 25 of 100 gives 0.25.
            return maxMastery <= 0 ? 0.0F : Mth.clamp((float) (mastery / maxMastery), 0.0F, 1.0F);
        }
    }

    /**
     * Every skill, kept in tier-then-name order. The filtered view is derived from this list and
     * never replaces it.
     */
    private final List<Entry> all = new ArrayList<>();
    /**
     * Configured tier names, trimmed and lowercased; a tier's index here is its rank.
     */
    private final List<String> tierOrder = new ArrayList<>();

    /**
     * Any facet change calls invalidate, so the next visible call recomputes the rows and
     * scrolling returns to the top.
     */
    private final SageFilters filters = new SageFilters(this::invalidate);
    /**
     * These stay null until buildFilters runs. While null, visible applies no filter and
     * comparator falls back to ascending tier order.
     */
    private @Nullable SageFilters.Facet tierFacet, sourceFacet, stateFacet, sortFacet, orderFacet;

    private String query = "";
    /**
     * Cache of the filtered, sorted rows; null means stale.
     */
    private @Nullable List<Entry> shown;

    /**
     * Scroll offset, never positive: 0 is the top and -maxPan() is the bottom.
     */
    private float panY;
    private float contentHeight;
    private float viewHeight;
    private @Nullable Entry selected;

    SageFilters filters() {
        return filters;
    }

    /**
     * Resetting panY matters because a shorter result list could otherwise leave the view scrolled
     * past its end until the next render updates contentHeight.
     */
    private void invalidate() {
        shown = null;
        panY = 0.0F;
    }

    void rebuild(LocalPlayer player) {
        all.clear();
        SkillStorage storage = SkillAPI.getSkillsFrom(player);

        for (ManasSkill raw : SkillAPI.getSkillRegistry()) {
            // Skips registry entries that are not Tensura skills or have no type, since the tier
            // string comes from the type.
            if (!(raw instanceof Skill skill) || skill.getType() == null) continue;

            ResourceLocation id = skill.getRegistryName();
            if (id == null) continue;

            // The player's instance of this skill, or null when not owned; it decides ownership,
            // mastery and which cost source applies.
            ManasSkillInstance owned = storage.getSkill(id).orElse(null);
            all.add(new Entry(
                    id,
                    skill.getName(),
                    skill.getType().getSerializedName().toLowerCase(Locale.ROOT),
                    owned != null,
                    owned == null ? 0.0 : owned.getMastery(),
                    maxMastery(skill),
                    cost(skill, owned)));
        }

        // The tier order must be reloaded before sorting because byTier reads it. It is lowercased
        // to match the lowercased serialized tier names stored in entries.
        tierOrder.clear();
        for (String tier : GreatSageConfig.TIER_ORDER.get()) {
            tierOrder.add(tier.trim().toLowerCase(Locale.ROOT));
        }
        // Ties within a tier use the raw name string, which is case-sensitive, unlike the
        // lowercase alpha comparator used for displayed rows.
        all.sort(byTier().thenComparing(e -> e.name().getString()));

        // Facets are recreated from the fresh entries, so their options reflect what is actually
        // registered. Clearing shown afterwards forces a recompute under the new facets.
        buildFilters();
        panY = 0.0F;
        selected = null;
        shown = null;
    }

    /** The owned instance's real cost when we have it, otherwise the cached figure, then the default. */
    private static double cost(Skill skill, @Nullable ManasSkillInstance owned) {
        // A real cost is used only if it is positive. For example, an owned skill with real cost 0
        // and cached cost 500 shows 500, and with both at 0 it falls to the default.
        if (owned != null) {
            double real = skill.getAcquiringMagiculeCost(owned);
            if (real > 0.0) return real;
        }
        double cached = skill.getCachedAcquiringMpCost();
        return cached > 0.0 ? cached : skill.getDefaultAcquiringMagiculeCost();
    }

    private static int maxMastery(Skill skill) {
        int cached = skill.getCachedMaxMastery();
        return cached > 0 ? cached : skill.getMaxMastery();
    }

    private Comparator<Entry> byTier() {
        // Tiers missing from the config rank after every listed one. With order [common, rare],
        // the tier "unique" ranks 2, and ties among unlisted tiers are broken by the following
        // comparator.
        return Comparator.comparingInt(e -> {
            int index = tierOrder.indexOf(e.tier());
            return index < 0 ? tierOrder.size() : index;
        });
    }

    private void buildFilters() {
        filters.clear();

        // Distinct tiers and namespaces are collected in first-seen order by linear contains
        // checks. List.sort is stable, so unlisted tiers keep that order after ranking.
        List<String> tiers = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        for (Entry entry : all) {
            if (!tiers.contains(entry.tier())) tiers.add(entry.tier());
            String source = entry.id().getNamespace();
            if (!sources.contains(source)) sources.add(source);
        }
        tiers.sort(Comparator.comparingInt(t -> {
            int i = tierOrder.indexOf(t);
            return i < 0 ? tierOrder.size() : i;
        }));
        sources.sort(Comparator.naturalOrder());

        List<SageFilters.Option> tierOptions = new ArrayList<>();
        for (String tier : tiers) {
            tierOptions.add(new SageFilters.Option(tier,
                    Component.translatable("greatsage.filter.tier." + tier).getString(),
                    AnnouncementOverlay.tierColor(tier)));
        }
        tierFacet = filters.add("greatsage.filter.tier", true, tierOptions);

        List<SageFilters.Option> sourceOptions = new ArrayList<>();
        for (String source : sources) {
            sourceOptions.add(new SageFilters.Option(source, SageFilters.modName(source)));
        }
        sourceFacet = filters.add("greatsage.filter.source", true, sourceOptions);

        // These option values must match the cases in matchesState; the sort values below must
        // match the comparator switch.
        stateFacet = filters.add("greatsage.filter.state", false, List.of(
                state("all"), state("owned"), state("missing"), state("mastered"), state("learning")));

        sortFacet = filters.add("greatsage.filter.sort", false,
                List.of(sort("tier"), sort("name"), sort("mastery"), sort("cost")));
        // comparator checks only for "desc" from this facet; any other value keeps ascending
        // order.
        orderFacet = filters.add("greatsage.filter.order", false, SageFilters.order(false));
    }

    private static SageFilters.Option state(String value) {
        return new SageFilters.Option(value, Component.translatable("greatsage.filter.state." + value).getString());
    }

    private static SageFilters.Option sort(String value) {
        return new SageFilters.Option(value, Component.translatable("greatsage.filter.sort." + value).getString());
    }

    boolean isEmpty() {
        return all.isEmpty();
    }

    int total() {
        return all.size();
    }

    void setQuery(String q) {
        query = q;
        invalidate();
    }

    String query() {
        return query;
    }

    /**
     * Calling this may trigger a full filter and sort if the cache is stale.
     */
    int shownCount() {
        return visible().size();
    }

    private List<Entry> visible() {
        if (shown != null) return shown;

        // The query is trimmed and lowercased, and an empty query matches everything. The display
        // name is compared in lowercase, while the id path is compared as stored.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Entry> out = new ArrayList<>();

        for (Entry entry : all) {
            if (!needle.isEmpty()
                    && !entry.name().getString().toLowerCase(Locale.ROOT).contains(needle)
                    && !entry.id().getPath().contains(needle)) {
                continue;
            }
            if (tierFacet != null && !tierFacet.accepts(entry.tier())) continue;
            if (sourceFacet != null && !sourceFacet.accepts(entry.id().getNamespace())) continue;
            // Reads the state facet's single selected value; unknown values fall to matchesState's
            // default and accept the entry.
            if (stateFacet != null && !matchesState(entry, stateFacet.single())) continue;
            out.add(entry);
        }

        out.sort(comparator());
        shown = out;
        return out;
    }

    /**
     * Mastered and learning apply only to owned skills, split at a ratio of 1.0. An owned skill
     * whose maxMastery is 0 has ratio 0 and so counts as learning.
     */
    private static boolean matchesState(Entry entry, String state) {
        return switch (state) {
            case "owned" -> entry.owned();
            case "missing" -> !entry.owned();
            case "mastered" -> entry.owned() && entry.ratio() >= 1.0F;
            case "learning" -> entry.owned() && entry.ratio() < 1.0F;
            default -> true;
        };
    }

    private Comparator<Entry> comparator() {
        Comparator<Entry> alpha = Comparator.comparing(e -> e.name().getString().toLowerCase(Locale.ROOT));
        // Every sort breaks ties by lowercase name. Descending reverses the whole chain, tie-break
        // included.
        Comparator<Entry> base = switch (sortFacet == null ? "tier" : sortFacet.single()) {
            case "name" -> alpha;
            case "mastery" -> Comparator.<Entry>comparingDouble(Entry::ratio).thenComparing(alpha);
            case "cost" -> Comparator.<Entry>comparingDouble(Entry::cost).thenComparing(alpha);
            default -> byTier().thenComparing(alpha);
        };
        return orderFacet != null && "desc".equals(orderFacet.single()) ? base.reversed() : base;
    }

    // ---- scrolling ---------------------------------------------------------

    void pan(double dy) {
        // Positive dy moves toward the top. maxPan uses the heights from the last render; before
        // any render both are 0, so panY stays 0.
        panY = Mth.clamp((float) (panY + dy), -maxPan(), 0.0F);
    }

    private float maxPan() {
        return Math.max(0.0F, contentHeight - viewHeight);
    }

    boolean scrollable() {
        // Needs more than one unit of overflow, so rounding slack does not show a scrollbar.
        return maxPan() > 1.0F;
    }

    float scrollFraction() {
        // Fraction of the way down: content 260, view 130 and panY -65 give 65 / 130 = 0.5.
        return maxPan() <= 0.0F ? 0.0F : -panY / maxPan();
    }

    // ---- rendering ---------------------------------------------------------

    void render(GuiGraphics graphics, Font font, float left, float top, float width, float height,
                float alpha, double mouseX, double mouseY) {
        // Stored on every call, even when drawing is skipped for low alpha, so pan limits stay
        // current.
        viewHeight = height;

        List<Entry> rows = visible();
        contentHeight = rows.size() * ROW;

        // Draws only a window of rows. With panY -40 and a height of 130, -40 / 13 truncates to 3,
        // so first is 2 and last is 2 + 10 + 3 = 15. The extra rows cover partly visible rows at
        // both edges.
        int first = Math.max(0, (int) (-panY / ROW) - 1);
        int last = Math.min(rows.size(), first + (int) (height / ROW) + 3);

        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        // Below alpha 8 nothing is drawn.
        if (a < 8) return;

        for (int i = first; i < last; i++) {
            Entry entry = rows.get(i);
            float y = top + panY + i * ROW;
            // Rows can still fall outside the view, so each one is checked against the area before
            // drawing.
            if (y < top - ROW || y > top + height) continue;

            boolean hover = mouseX >= left && mouseX <= left + width
                    && mouseY >= y && mouseY <= y + ROW;
            row(graphics, font, entry, left, y, width, a, hover);
        }
    }

    private void row(GuiGraphics graphics, Font font, Entry entry, float left, float y,
                     float width, int a, boolean hover) {
        int tint = AnnouncementOverlay.tierColor(entry.tier());
        // Unowned rows are drawn at half the opacity of owned ones.
        int alpha = entry.owned() ? a : Math.round(a * 0.5F);

        if (hover) {
            graphics.fill(Math.round(left), Math.round(y),
                    Math.round(left + width), Math.round(y + ROW - 1),
                    (Math.round(a * 0.22F) << 24) | 0x1A3A2A);
        }

        var pose = graphics.pose();

        pose.pushPose();
        pose.translate(left + 4.0F, y + 2.0F, 0.0F);
        pose.scale(SCALE, SCALE, 1.0F);
        int text = entry.owned() ? 0xDFFCEC : 0x8FA69A;
        graphics.drawString(font, entry.name(), 0, 0, (alpha << 24) | text, true);
        pose.popPose();

        // Right-hand figure: mastery percentage when owned, the price when not.
        String figure = entry.owned()
                ? Math.round(entry.ratio() * 100.0F) + "%"
                : formatCost(entry.cost());
        int figureColor = entry.owned()
                ? (entry.ratio() >= 1.0F ? 0xFFFFFF : 0x8FE9C0)
                : 0x9AA8C4;

        pose.pushPose();
        pose.translate(left + width - 6.0F, y + 2.0F, 0.0F);
        pose.scale(SCALE, SCALE, 1.0F);
        // Drawing at minus the text width in scaled space makes the figure end at the anchor six
        // units inside the right edge.
        graphics.drawString(font, figure, -font.width(figure), 0, (alpha << 24) | figureColor, true);
        pose.popPose();

        // Tier stripe down the left edge.
        graphics.fill(Math.round(left - 4.0F), Math.round(y + 3.0F), Math.round(left - 2.0F),
                Math.round(y + ROW - 3.0F), (alpha << 24) | tint);

        // Mastery meter along the bottom of the row.
        if (entry.owned() && entry.ratio() > 0.0F) {
            int barLeft = Math.round(left + 4.0F);
            // The meter is at most 42% of the row width and grows with the mastery ratio.
            int barWidth = Math.round(width * 0.42F);
            graphics.fill(barLeft, Math.round(y + ROW - 3),
                    barLeft + Math.round(barWidth * entry.ratio()),
                    Math.round(y + ROW - 2),
                    (alpha << 24) | tint);
        }
    }

    private static String formatCost(double cost) {
        // Costs of 1000 or more round to thousands: 1499 shows "1k MP" and 1500 shows "2k MP",
        // while 999.6 shows "1000 MP". Costs of zero or less show a dash.
        if (cost <= 0.0) return "—";
        if (cost >= 1000.0) return Math.round(cost / 1000.0) + "k MP";
        return Math.round(cost) + " MP";
    }

    // ---- detail pane -------------------------------------------------------

    void select(@Nullable Entry entry) {
        // Selecting the already selected entry deselects it, and null always clears the selection.
        selected = entry != null && entry.equals(selected) ? null : entry;
    }

    @Nullable
    Entry selected() {
        return selected;
    }

    void clearSelection() {
        selected = null;
    }

    void renderDetail(GuiGraphics graphics, Font font, float left, float top,
                      float width, float height, float alpha) {
        if (selected == null) return;
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        if (a < 8) return;

        int l = Math.round(left), t = Math.round(top);
        int w = Math.round(width), h = Math.round(height);
        int tint = AnnouncementOverlay.tierColor(selected.tier());

        // The background is 90% of the pane alpha, with a one-pixel border in the tier colour
        // drawn on each side.
        graphics.fill(l, t, l + w, t + h, (Math.round(a * 0.9F) << 24) | 0x04140E);
        int edge = (Math.round(a * 0.55F) << 24) | tint;
        graphics.fill(l, t, l + w, t + 1, edge);
        graphics.fill(l, t + h - 1, l + w, t + h, edge);
        graphics.fill(l, t, l + 1, t + h, edge);
        graphics.fill(l + w - 1, t, l + w, t + h, edge);

        // y advances through each line call's return value, so the rows stack 11 units apart.
        int y = t + 9;
        graphics.drawString(font, selected.name(), l + 9, y,
                (a << 24) | (selected.owned() ? 0xFFFFFF : 0xA8BCB0), true);
        y += 14;

        var pose = graphics.pose();
        y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.tier").getString(),
                Component.translatable("greatsage.tier." + selected.tier()).getString(), tint);

        y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.state").getString(),
                Component.translatable(selected.owned() ? "greatsage.detail.owned" : "greatsage.detail.missing").getString(),
                selected.owned() ? 0xDFFCEC : 0x9AA8C4);

        // Owned skills get current mastery and a bar; unowned ones show only the maximum.
        if (selected.owned()) {
            y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.mastery").getString(),
                    Math.round(selected.mastery()) + " / " + selected.maxMastery()
                            + "  (" + Math.round(selected.ratio() * 100.0F) + "%)",
                    selected.ratio() >= 1.0F ? 0xFFFFFF : 0x8FE9C0);

            // A real bar, wider than the catalogue's row meter.
            int barLeft = l + 9, barWidth = w - 18;
            // The dim track spans the full width first; the tinted fill drawn over it covers the
            // ratio share.
            graphics.fill(barLeft, y + 1, barLeft + barWidth, y + 5, (Math.round(a * 0.5F) << 24) | 0x02100A);
            graphics.fill(barLeft, y + 1, barLeft + Math.round(barWidth * selected.ratio()), y + 5, (a << 24) | tint);
            y += 12;
        } else {
            y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.maxMastery").getString(),
                    String.valueOf(selected.maxMastery()), 0x8FE9C0);
        }

        y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.cost").getString(),
                formatCost(selected.cost()), 0x9AA8C4);

        y = line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.source").getString(),
                selected.id().getNamespace(), 0x7FA593);

        line(graphics, font, pose, l, y, a, Component.translatable("greatsage.detail.id").getString(),
                selected.id().getPath(), 0x6F8C7E);
    }

    private int line(GuiGraphics graphics, Font font, PoseStack pose,
                     int left, int y, int a, String label, String value, int valueColor) {
        pose.pushPose();
        // The label is dimmed, and the value starts six scaled units after the label's width. The
        // call returns the next y, 11 below.
        pose.translate(left + 9.0F, y, 0.0F);
        pose.scale(SCALE, SCALE, 1.0F);
        graphics.drawString(font, label, 0, 0, (Math.round(a * 0.55F) << 24) | 0x7FA593, false);
        graphics.drawString(font, value, font.width(label) + 6, 0, (a << 24) | valueColor, false);
        pose.popPose();
        return y + 11;
    }

    /** The catalogue row under the cursor, if any. */
    @Nullable
    Entry pick(double mouseX, double mouseY, float left, float top, float width, float height) {
        // Returns null outside the area. Otherwise the row is found by undoing the scroll: with
        // top 100, panY -26 and mouseY 110, (110 - 100 + 26) / 13 = 2.77, which truncates to row
        // 2.
        if (mouseX < left || mouseX > left + width || mouseY < top || mouseY > top + height) return null;
        List<Entry> rows = visible();
        int index = (int) ((mouseY - top - panY) / ROW);
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }
}
