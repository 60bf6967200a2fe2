/*
 * Holds the archive screen's state: it turns the archived sightings into filter facets, derives a
 * filtered and sorted list, draws that list and the selected sighting's detail panel, and maps
 * clicks back to rows. The derived list is cached in shown until the query, the filter set's
 * callback or a rebuild drops it. Drawing and input share state: renderList records the heights
 * that pan and scrollFraction clamp against, and renderDetail records the ones scroll uses for the
 * skill list, so scroll limits come from the last drawn frame. Until rebuild has run, every facet
 * is null, so only the query filters and the list sorts by Ep ascending.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * State behind the archive screen: the filter set, the list's scroll, the detail panel's scroll, and the cached
 * mannequins shown for each species.
 */
final class ArchiveView {

    /** Text scale for the list rows. */
    private static final float SCALE = 0.75F;
    /**
     * Row height in pixels; renderList, contentHeight and pick all use this one step, so drawn
     * rows and hit-tested rows line up.
     */
    private static final float ROW = 14.0F;

    /** One mannequin per species, built once and kept. */
    private final Map<String, LivingEntity> models = new HashMap<>();

    /**
     * The filter set gets invalidate as its callback, so whenever it runs it the cached list is
     * dropped and the list scrolls back to the top.
     */
    private final SageFilters filters = new SageFilters(this::invalidate);
    /**
     * Each facet stays null until rebuild; visible and comparator then skip that facet or use its
     * default.
     */
    @Nullable
    private SageFilters.Facet carriesFacet;
    @Nullable
    private SageFilters.Facet sourceFacet;
    @Nullable
    private SageFilters.Facet sortFacet;
    @Nullable
    private SageFilters.Facet orderFacet;

    /** The sightings currently on screen, re-derived only when something that shapes them changes. */
    @Nullable
    private List<SageArchive.Sighting> shown;
    /**
     * Counts every archived sighting at the last rebuild, not the filtered ones that shownCount
     * reports.
     */
    private int total;

    @Nullable
    private SageArchive.Sighting selected;
    private String query = "";
    /**
     * Always zero or negative: 0 shows the first row, -maxPan() the last.
     */
    private float panY;
    /**
     * Written by renderList on each draw; pan clamps against the values from the last frame.
     */
    private float contentHeight;
    private float viewHeight;

    /* Scroll state of the detail panel's skill list. */
    private float detailPan;
    /**
     * Written by renderDetail; scroll clamps detailPan against detailContent minus detailView.
     */
    private float detailContent;
    private float detailView;

    SageFilters filters() {
        return filters;
    }

    /**
     * Clearing shown makes the next visible() call filter again; the scroll returns to the top
     * because the old offset may lie past the end of a shorter list.
     */
    private void invalidate() {
        shown = null;
        panY = 0.0F;
    }

    String query() {
        return query;
    }

    /** Changing the query re-filters the list and resets its scroll. */
    void setQuery(String text) {
        query = text;
        invalidate();
    }

    /**
     * Rebuilds the facets from the archived sightings: the tiers they carry, the mods they come from, and the sort
     * and order choices.
     */
    void rebuild() {
        // Emptied first, so the facets added below come only from the current archive.
        filters.clear();
        List<SageArchive.Sighting> all = SageArchive.all();
        total = all.size();

        // The contains checks keep each tier and source once, and the sorts below order the
        // options alphabetically whatever order the archive holds.
        List<String> tiers = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        for (SageArchive.Sighting sighting : all) {
            for (String tier : sighting.byTier().keySet()) {
                if (!tiers.contains(tier)) {
                    tiers.add(tier);
                }
            }
            String source = namespace(sighting);
            if (!sources.contains(source)) {
                sources.add(source);
            }
        }
        tiers.sort(Comparator.naturalOrder());
        sources.sort(Comparator.naturalOrder());

        List<SageFilters.Option> tierOptions = new ArrayList<>();
        for (String tier : tiers) {
            tierOptions.add(new SageFilters.Option(
                    tier,
                    Component.translatable("greatsage.filter.tier." + tier).getString(),
                    AnnouncementOverlay.tierColor(tier)));
        }
        carriesFacet = filters.add("greatsage.filter.carries", true, tierOptions);

        List<SageFilters.Option> sourceOptions = new ArrayList<>();
        for (String source : sources) {
            sourceOptions.add(new SageFilters.Option(source, SageFilters.modName(source)));
        }
        sourceFacet = filters.add("greatsage.filter.source", true, sourceOptions);

        /* Sorting by Ep comes first and is the default. */
        sortFacet = filters.add("greatsage.filter.sort", false, List.of(
                sort("ep"), sort("name"), sort("skills"), sort("samples"), sort("recent")));
        orderFacet = filters.add("greatsage.filter.order", false, SageFilters.order(true));
        // Drops the cached list so the next visible() call applies the new facets; unlike
        // invalidate, this keeps the list scroll.
        shown = null;
    }

    private static SageFilters.Option sort(String value) {
        return new SageFilters.Option(value,
                Component.translatable("greatsage.filter.sort." + value).getString());
    }

    private static String namespace(SageArchive.Sighting sighting) {
        String type = sighting.entityType();
        int colon = type.indexOf(':');
        // An id without a colon counts as the vanilla namespace: "zombie" gives "minecraft", while
        // "examplemod:wolf" gives "examplemod".
        return colon < 0 ? "minecraft" : type.substring(0, colon);
    }

    /** The sightings that pass the query and every facet, ordered — so the listing, the shown count, and hit testing agree. */
    private List<SageArchive.Sighting> visible() {
        if (shown != null) {
            return shown;
        }
        // Trimmed and lowercased with the root locale, so matching ignores case and the user's
        // locale: " Wol" matches a name or race containing "wol". An empty needle skips the text
        // test.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<SageArchive.Sighting> out = new ArrayList<>();
        for (SageArchive.Sighting sighting : SageArchive.all()) {
            if (!needle.isEmpty()
                    && !sighting.name().toLowerCase(Locale.ROOT).contains(needle)
                    && !sighting.race().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            if (carriesFacet != null && !carriesFacet.acceptsAny(sighting.byTier().keySet())) {
                continue;
            }
            if (sourceFacet != null && !sourceFacet.accepts(namespace(sighting))) {
                continue;
            }
            out.add(sighting);
        }
        // Sorted once here and then cached, so drawing, counting and picking share one order until
        // the cache is dropped.
        out.sort(comparator());
        shown = out;
        return out;
    }

    int shownCount() {
        return visible().size();
    }

    int total() {
        return total;
    }

    /** A comparator that ties-breaks on name, so the order never shifts between redraws. */
    private Comparator<SageArchive.Sighting> comparator() {
        Comparator<SageArchive.Sighting> tie = Comparator.comparing(
                s -> s.name().toLowerCase(Locale.ROOT));
        // A missing sort facet, or any value not listed below, sorts by average Ep.
        Comparator<SageArchive.Sighting> base = switch (sortFacet == null ? "ep" : sortFacet.single()) {
            case "name" -> tie;
            // Each key breaks ties on the lowercased name, so equal keys do not swap places
            // between rebuilds.
            case "skills" -> Comparator.<SageArchive.Sighting>comparingInt(
                    SageArchive.Sighting::skillCount).thenComparing(tie);
            case "samples" -> Comparator.<SageArchive.Sighting>comparingInt(
                    SageArchive.Sighting::observations).thenComparing(tie);
            case "recent" -> Comparator.<SageArchive.Sighting>comparingLong(
                    SageArchive.Sighting::lastSeen).thenComparing(tie);
            default -> Comparator.<SageArchive.Sighting>comparingDouble(
                    SageArchive.Sighting::averageEp).thenComparing(tie);
        };
        // reversed() flips the whole chain, tie-break included, so a descending sort also lists
        // tied names from Z to A.
        return orderFacet != null && "desc".equals(orderFacet.single()) ? base.reversed() : base;
    }

    @Nullable
    SageArchive.Sighting selected() {
        return selected;
    }

    void clearSelection() {
        selected = null;
    }

    boolean isEmpty() {
        return SageArchive.isEmpty();
    }

    void pan(double dy) {
        // Clamps to the range from -maxPan() to 0. For example, 10 rows give a content height of
        // 140, and in a 100-high view panY stays between -40 and 0.
        panY = Mth.clamp((float) (panY + dy), -maxPan(), 0.0F);
    }

    private float maxPan() {
        return Math.max(0.0F, contentHeight - viewHeight);
    }

    boolean scrollable() {
        // Needs more than one pixel of overflow, so rounding slack does not show a scrollbar.
        return maxPan() > 1.0F;
    }

    float scrollFraction() {
        // 0 at the top and 1 at the bottom: with panY -20 and maxPan 40, it gives 0.5.
        return maxPan() <= 0.0F ? 0.0F : -panY / maxPan();
    }

    void renderList(GuiGraphics g, Font font, float x, float top, float w, float h, float alpha,
                    double mouseX, double mouseY) {
        // The heights are stored before the alpha check, so scroll limits stay current even while
        // the list is faded out.
        viewHeight = h;
        List<SageArchive.Sighting> shown = visible();
        contentHeight = shown.size() * ROW;

        // Turns the alpha fraction into a byte; below 8 nothing is drawn at all.
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        if (a < 8) {
            return;
        }

        // Only the rows that can fall inside the view are drawn.
        int firstRow = Math.max(0, (int) (-panY / ROW) - 1);
        int lastRow = Math.min(shown.size(), firstRow + (int) (h / ROW) + 3);

        for (int i = firstRow; i < lastRow; i++) {
            SageArchive.Sighting sighting = shown.get(i);

            float y = top + panY + i * ROW;
            // The loop bounds are rough, so this skips rows lying fully above or below the view.
            if (y < top - ROW || y > top + h) {
                continue;
            }

            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + ROW;
            boolean chosen = sighting == selected;

            if (hovered || chosen) {
                // The highlight alpha is a share of the list alpha: 30% for the selected row and
                // 18% for a hovered one, so at a = 255 the selected fill gets alpha 77.
                int fill = Math.round(a * (chosen ? 0.30F : 0.18F)) << 24 | 0x1A3A2A;
                g.fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + ROW - 1), fill);
            }

            PoseStack pose = g.pose();

            pose.pushPose();
            // Translating before scaling puts the text's origin at the row inset and draws it at
            // 75% size.
            pose.translate(x + 5.0F, y + 3.0F, 0.0F);
            pose.scale(SCALE, SCALE, 1.0F);
            g.drawString(font, sighting.name(), 0, 0,
                    a << 24 | (chosen ? 0xFFFFFF : 0xDFFCEC), true);
            pose.popPose();

            String right = format(sighting.averageEp());
            pose.pushPose();
            pose.translate(x + w - 6.0F, y + 3.0F, 0.0F);
            pose.scale(SCALE, SCALE, 1.0F);
            // Drawing at minus the text width makes the Ep value end at the row's right inset.
            // Both the width and the draw sit in the same scaled space.
            g.drawString(font, right, -font.width(right), 0, Math.round(a * 0.85F) << 24 | 0x8FE9C0, true);
            pose.popPose();
        }
    }

    @Nullable
    SageArchive.Sighting pick(double mouseX, double mouseY, float x, float top, float w, float h) {
        // Points outside the list area hit nothing, even when the list is scrolled.
        if (mouseX < x || mouseX > x + w || mouseY < top || mouseY > top + h) {
            return null;
        }
        List<SageArchive.Sighting> shown = visible();
        // Inverts renderList's y = top + panY + i * ROW: with mouseY - top = 30 and panY -28, (30
        // + 28) / 14 = 4 picks the fifth row.
        int index = (int) ((mouseY - top - panY) / ROW);
        if (index < 0 || index >= shown.size()) {
            return null;
        }
        return shown.get(index);
    }

    void select(@Nullable SageArchive.Sighting sighting) {
        // Picking the selected sighting again deselects it; the detail scroll resets either way.
        selected = sighting == selected ? null : sighting;
        detailPan = 0.0F;
    }

    /** Scrolls the detail panel while a sighting is selected, otherwise the list. */
    void scroll(double dy) {
        if (selected != null) {
            // Uses the heights from the last renderDetail; a list shorter than its view gives max
            // 0 and pins detailPan at 0.
            float max = Math.max(0.0F, detailContent - detailView);
            detailPan = Mth.clamp((float) (detailPan + dy), -max, 0.0F);
        } else {
            pan(dy);
        }
    }

    /** The selected mannequin, its vital signs, and its skills grouped by tier in one panel. */
    void renderDetail(GuiGraphics g, Font font, float x, float y, float w, float h, float alpha, float time) {
        if (selected == null) {
            return;
        }
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        if (a < 8) {
            return;
        }

        int sx = Math.round(x);
        int sy = Math.round(y);
        int size = 66;
        // A 66-pixel frame, lined at its top and bottom edges, holds the mannequin.
        g.fill(sx, sy, sx + size, sy + size, Math.round(a * 0.50F) << 24 | 0x02100A);
        g.fill(sx, sy, sx + size, sy + 1, Math.round(a * 0.5F) << 24 | 0x8FE9C0);
        g.fill(sx, sy + size - 1, sx + size, sy + size, Math.round(a * 0.5F) << 24 | 0x8FE9C0);

        LivingEntity model = model(selected.entityType());
        if (model != null) {
            /* Fit the model's height to the frame, with a minimum scale. */
            int scale = Math.max(4, Math.round(30.0F / Math.max(0.6F, model.getBbHeight())));
            // As time advances, the angle argument swings between -0.9 and 0.9, so the model
            // sways.
            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    g,
                    sx, sy, sx + size, sy + size,
                    scale, 0.15F,
                    Mth.sin(time / 900.0F) * 0.9F, 0.0F,
                    model);
        }

        int tx = sx + size + 16;
        g.drawString(font, selected.name(), tx, sy + 6, a << 24 | 0xFFFFFF, true);

        int row = sy + 21;
        PoseStack pose = g.pose();
        // Each line returns the y of the next one, 11 pixels lower; the race row is left out when
        // the race is empty.
        if (!selected.race().isEmpty()) {
            row = line(g, font, pose, tx, row, a, Component.translatable("greatsage.assess.race").getString(), selected.race(), 0xDFFCEC);
        }
        row = line(g, font, pose, tx, row, a, Component.translatable("greatsage.archive.average").getString(), format(selected.averageEp()), 0xDFFCEC);
        row = line(g, font, pose, tx, row, a, Component.translatable("greatsage.archive.samples").getString(), String.valueOf(selected.observations()), 0x8FE9C0);
        // The last return value is not needed, because the skill list starts at a fixed offset
        // below the frame.
        line(g, font, pose, tx, row, a, Component.translatable("greatsage.assess.health").getString(), String.valueOf(Math.round(selected.maxHealth())), 0x8FE9C0);

        /* The skill list below the frame scrolls on its own, so it can run longer than the panel. */
        int listTop = sy + size + 12;
        int listRow = 0;

        // Groups come out in the iteration order of the sighting's tier map; each header is
        // followed by that tier's skill names.
        for (Map.Entry<String, List<String>> entry : selected.byTier().entrySet()) {
            int tint = AnnouncementOverlay.tierColor(entry.getKey());
            String header = Component.translatable("greatsage.tier." + entry.getKey()).getString().toUpperCase(Locale.ROOT);
            listRow = draw(g, font, pose, sx, listTop, listRow, a, header, tint, true);
            for (String name : entry.getValue()) {
                listRow = draw(g, font, pose, sx, listTop, listRow, a, name, 0xBFD4C9, false);
            }
            // A 4-pixel gap separates one tier group from the next.
            listRow += 4;
        }

        // detailContent is the full list height. detailView is the panel height less the frame
        // area: with h 200 and a list 78 below y, it is 122.
        detailContent = listRow;
        detailView = Math.round(h) - (listTop - sy);
    }

    /** One row of the detail panel's list, if it is on screen at all. */
    private int draw(GuiGraphics g, Font font, PoseStack pose, int x, int top, int row, int a,
                     String text, int color, boolean header) {
        // A row is drawn only if its scrolled position falls in the view, with 12 pixels of slack
        // above so a partly hidden header still shows.
        float at = top + row + detailPan;
        if (at >= top - 12.0F && at <= top + detailView) {
            pose.pushPose();
            pose.translate(x + (header ? 0.0F : 8.0F), at, 0.0F);
            pose.scale(0.70F, 0.70F, 1.0F);
            g.drawString(font, text, 0, 0, Math.round(a * (header ? 1.0F : 0.9F)) << 24 | color, true);
            pose.popPose();
        }
        // Advances by 11 for a header and 9 for a skill, whether or not the row was drawn, so
        // detailContent measures the whole list.
        return row + (header ? 11 : 9);
    }

    /**
     * Draws a dim label and its value at 75% size, with the value placed 6 pixels past the label's
     * width.
     */
    private int line(GuiGraphics g, Font font, PoseStack pose, int x, int y, int a, String label, String value, int color) {
        pose.pushPose();
        pose.translate(x, y, 0.0F);
        pose.scale(0.75F, 0.75F, 1.0F);
        g.drawString(font, label, 0, 0, Math.round(a * 0.55F) << 24 | 0x7FA593, false);
        g.drawString(font, value, font.width(label) + 6, 0, a << 24 | color, false);
        pose.popPose();
        return y + 11;
    }

    /**
     * One mannequin per species, built once and kept. Unknown types, or ones that fail to build or are not living,
     * are cached as {@code null}.
     */
    @Nullable
    private LivingEntity model(String entityType) {
        // containsKey, not a null check, so a type cached as null is not built again.
        if (models.containsKey(entityType)) {
            return models.get(entityType);
        }
        LivingEntity built = null;
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation id = ResourceLocation.tryParse(entityType);
        // Without a parsable id or a loaded level, null is cached as well, so that type is not
        // tried again while this view lives.
        if (id != null && mc.level != null) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type != null) {
                try {
                    Entity entity = type.create(mc.level);
                    if (entity instanceof LivingEntity living) {
                        built = living;
                    }
                } catch (RuntimeException ignored) {
                    built = null;
                }
            }
        }
        models.put(entityType, built);
        return built;
    }

    /**
     * Worked cases: 2,400,000 gives "2.4M", 15,300 gives "15.3k", and 999.6 rounds to "1000"
     * instead of "1.0k".
     */
    private static String format(double value) {
        if (value >= 1.0e6D) {
            return String.format(Locale.ROOT, "%.1fM", value / 1.0e6D);
        }
        if (value >= 1000.0D) {
            return String.format(Locale.ROOT, "%.1fk", value / 1000.0D);
        }
        return String.valueOf(Math.round(value));
    }
}
