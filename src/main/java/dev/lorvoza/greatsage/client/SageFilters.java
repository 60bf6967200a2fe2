/*
 * Builds a filter panel of facets, each a titled group of option chips that is either single- or
 * multi-select, laid out in a scrollable column. Layout is recomputed from the facet list and the
 * current pan for every render, click and height query, so drawing and hit-testing always agree on
 * chip positions. Callers add facets, then pass the same panel x, y and width to render, click and
 * pan. Every selection change and every reset runs the onChange callback. Single-select facets
 * start on their first option, and reset returns them there.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

final class SageFilters {

    /** Text scale for chip labels. */
    private static final float SCALE = 0.7f;
    /**
     * Layout sizes in unscaled screen units: chip height, gap between chips, title row, gap
     * between facets, and inner panel padding.
     */
    private static final float CHIP_H = 13;
    private static final float GAP = 3;
    private static final float TITLE_H = 11;
    private static final float BLOCK_GAP = 7;
    private static final float PAD = 8;

    /** A choice inside a facet. {@link #tint} 0 means no swatch; otherwise a swatch colour. */
    record Option(String value, String label, int tint) {
        /**
         * Shorthand for an option drawn without a colour swatch.
         */
        Option(String value, String label) {
            this(value, label, NO_TINT);
        }
    }

    /** One filter group. Single-select facets keep exactly one option active from the start. */
    static final class Facet {
        private final String title;
        private final boolean multi;
        private final List<Option> options;
        /**
         * Selected option values, insertion-ordered so single() returns the earliest one; toggle
         * keeps a single-select facet at exactly one value.
         */
        private final Set<String> chosen = new LinkedHashSet<>();

        private Facet(String title, boolean multi, List<Option> options) {
            this.title = title;
            this.multi = multi;
            this.options = options;
            // Preselecting the first option means a single-select facet never starts empty; one
            // built with no options stays empty and then accepts everything.
            if (!multi && !options.isEmpty()) {
                chosen.add(options.get(0).value());
            }
        }

        /** The active value of a single-select facet. */
        String single() {
            // Empty only when nothing is chosen, such as a single-select facet built with no
            // options.
            return chosen.isEmpty() ? "" : chosen.iterator().next();
        }

        /**
         * An empty selection means no filtering, so every value passes.
         */
        boolean accepts(String value) {
            return chosen.isEmpty() || chosen.contains(value);
        }

        /**
         * Matches if any value is chosen; for example, chosen {a} with values [b, a] passes.
         */
        boolean acceptsAny(Collection<String> values) {
            if (chosen.isEmpty()) {
                return true;
            }
            for (String value : values) {
                if (chosen.contains(value)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts as changed when a multi-select has any choice, or a single-select has left its
         * first (default) option.
         */
        private boolean touched() {
            return multi ? !chosen.isEmpty() : !options.isEmpty() && !chosen.contains(options.get(0).value());
        }
    }

    /** One placed cell: a chip, or a facet title that owns the chips after it. */
    private record Slot(Facet facet, @Nullable Option option, float x, float y, float w) {}

    private final List<Facet> facets = new ArrayList<>();
    private final Runnable onChange;
    /**
     * Vertical scroll offset added to every slot's y; pan() keeps it between minus the overflow
     * and 0.
     */
    private float pan;

    SageFilters(Runnable onChange) {
        this.onChange = onChange;
    }

    Facet add(String titleKey, boolean multi, List<Option> options) {
        // The title is translated and upper-cased once, with Locale.ROOT so casing does not depend
        // on the user's locale.
        var facet = new Facet(Component.translatable(titleKey).getString().toUpperCase(Locale.ROOT), multi, options);
        facets.add(facet);
        return facet;
    }

    void clear() {
        facets.clear();
        pan = 0;
    }

    boolean isEmpty() {
        return facets.isEmpty();
    }

    boolean active() {
        for (var facet : facets) {
            if (facet.touched()) {
                return true;
            }
        }
        return false;
    }

    void reset() {
        for (var facet : facets) {
            facet.chosen.clear();
            if (!facet.multi && !facet.options.isEmpty()) {
                facet.chosen.add(facet.options.get(0).value());
            }
        }
        onChange.run();
    }

    /**
     * Emits a title slot, then chips flowing left to right that wrap when the next one would pass
     * the right padding. The cx > left check keeps an over-wide chip on its own row. With width
     * 100 and 40-wide chips, the first sits at x+8 and the second at x+51, ending at 91 within the
     * limit of 92. The third would start at 94, so it wraps to a new row.
     */
    private List<Slot> layout(Font font, float x, float y, float width) {
        List<Slot> slots = new ArrayList<>();
        float left = x + PAD;
        float right = x + width - PAD;
        float cursor = y + PAD + pan;
        for (var facet : facets) {
            slots.add(new Slot(facet, null, left, cursor, 0));
            cursor += TITLE_H;
            float cx = left;
            for (var option : facet.options) {
                float w = chipWidth(font, option);
                if (cx + w > right && cx > left) {
                    cx = left;
                    cursor += CHIP_H + GAP;
                }
                slots.add(new Slot(facet, option, cx, cursor, w));
                cx += w + GAP;
            }
            cursor += CHIP_H + BLOCK_GAP;
        }
        return slots;
    }

    private static float chipWidth(Font font, Option option) {
        // The label is scaled by 0.7, plus 6 padding on each side, plus 7 for a swatch; a 40-wide
        // label gives 40, or 47 with a tint.
        return font.width(option.label()) * SCALE + 12 + (option.tint() == NO_TINT ? 0 : 7);
    }

    /** Real (unscaled) height of everything, for the scroll range. */
    float contentHeight(Font font, float width) {
        // Pan is zeroed while measuring so the height does not depend on the scroll position, then
        // restored.
        float pan = this.pan;
        this.pan = 0;
        float bottom = PAD;
        for (var slot : layout(font, 0, 0, width)) {
            bottom = Math.max(bottom, slot.y() + (slot.option() == null ? TITLE_H : CHIP_H));
        }
        this.pan = pan;
        return bottom + PAD;
    }

    void pan(double dy, Font font, float width, float viewHeight) {
        float max = Math.max(0, contentHeight(font, width) - viewHeight);
        // Example: content 200 and view 120 give max 80, so pan stays within -80..0 and the top of
        // the content can never drift below its start.
        pan = Mth.clamp((float) (pan + dy), -max, 0);
    }

    /** Tint value of an option without a swatch; such chips use the default text colour. */
    static final int NO_TINT = 0;

    void render(
            GuiGraphics g,
            Font font,
            float x,
            float y,
            float width,
            float height,
            float anchorX,
            float opacity,
            double mouseX,
            double mouseY) {
        int alpha = Mth.clamp(Math.round(opacity * 255f), 0, 255);
        // Nearly transparent panels and empty panels are not drawn at all.
        if (alpha < 8 || facets.isEmpty()) {
            return;
        }

        // Panel background and border, with a short arrow pointing up at anchorX.
        int ix = Math.round(x);
        int iy = Math.round(y);
        int iw = Math.round(width);
        int ih = Math.round(height);
        // Colours are ARGB, with the scaled alpha shifted into the top byte over a fixed RGB.
        g.fill(ix, iy, ix + iw, iy + ih, (Math.round(alpha * 0.94f) << 24) | 0x04140e);
        int edge = (Math.round(alpha * 0.6f) << 24) | 0x8fe9c0;
        g.fill(ix, iy, ix + iw, iy + 1, edge);
        g.fill(ix, iy + ih - 1, ix + iw, iy + ih, edge);
        g.fill(ix, iy, ix + 1, iy + ih, edge);
        g.fill(ix + iw - 1, iy, ix + iw, iy + ih, edge);
        for (int i = 0; i < 3; i++) {
            // Three rows 6, 4 and 2 pixels wide, stacked above the top edge and centred on
            // anchorX, form the arrow.
            g.fill(Math.round(anchorX) - 3 + i, iy - 3 + i, Math.round(anchorX) + 3 - i, iy - 2 + i, edge);
        }

        PoseStack pose = g.pose();
        for (var slot : layout(font, x, y, width)) {
            // The block is scrolled, not stretched: clip hard at the panel edges.
            if (slot.y() < y || slot.y() + CHIP_H > y + height) {
                continue;
            }
            if (slot.option() == null) {
                pose.pushPose();
                pose.translate(slot.x(), slot.y() + 1, 0);
                pose.scale(0.65f, 0.65f, 1f);
                g.drawString(font, slot.facet().title, 0, 0, (Math.round(alpha * 0.55f) << 24) | 0x7fa593, false);
                pose.popPose();
                continue;
            }
            boolean on = slot.facet().chosen.contains(slot.option().value());
            boolean hot = mouseX >= slot.x() && mouseX <= slot.x() + slot.w()
                    && mouseY >= slot.y() && mouseY <= slot.y() + CHIP_H;
            chip(g, font, pose, slot, on, hot, alpha);
        }

        // A thin scroll rail on the panel's right edge when the content overflows.
        float content = contentHeight(font, width);
        if (content > height + 1) {
            int railX = ix + iw - 3;
            g.fill(railX, iy + 4, railX + 1, iy + ih - 4, (Math.round(alpha * 0.25f) << 24) | 0xffffff);
            int span = ih - 8;
            int thumb = Math.max(12, Math.round(span * height / content));
            int thumbY = iy + 4 + Math.round((span - thumb) * (-pan / (content - height)));
            g.fill(railX - 1, thumbY, railX + 2, thumbY + thumb, (alpha << 24) | 0x8fe9c0);
        }
    }

    private void chip(
            GuiGraphics g,
            Font font,
            PoseStack pose,
            Slot slot,
            boolean on,
            boolean hot,
            int alpha) {
        var option = slot.option();
        // Untinted chips use the pale default colour for their border and selected wash.
        int tint = option.tint() == NO_TINT ? 0xdffcec : option.tint();
        int x = Math.round(slot.x());
        int y = Math.round(slot.y());
        int w = Math.round(slot.w());
        int h = Math.round(CHIP_H);
        // Translucent chip background, stronger when selected or hovered.
        float opacity = on ? 0.34f : hot ? 0.28f : 0.16f;
        g.fill(x, y, x + w, y + h, (Math.round(alpha * opacity) << 24) | 0x061c13);
        // Selected chips get a second fill in their own tint on top of the dark base.
        if (on) {
            g.fill(x, y, x + w, y + h, (Math.round(alpha * 0.22f) << 24) | tint);
        }
        int line = (Math.round(alpha * (on ? 0.85f : hot ? 0.5f : 0.25f)) << 24) | tint;
        g.fill(x, y, x + w, y + 1, line);
        g.fill(x, y + h - 1, x + w, y + h, line);
        g.fill(x, y, x + 1, y + h, line);
        g.fill(x + w - 1, y, x + w, y + h, line);

        float cursor = x + 6;
        // The swatch is a 2-pixel bar inset 4 from top and bottom; the label then shifts right by
        // its 7-pixel allowance from chipWidth.
        if (option.tint() != NO_TINT) {
            g.fill(
                    Math.round(cursor),
                    y + 4,
                    Math.round(cursor + 2),
                    y + h - 4,
                    (Math.round(alpha * (on ? 1f : 0.6f)) << 24) | option.tint());
            cursor += 7;
        }
        pose.pushPose();
        // Label vertically centred in the chip.
        pose.translate(cursor, y + (CHIP_H - font.lineHeight * SCALE) / 2f + 0.5f, 0f);
        pose.scale(SCALE, SCALE, 1f);
        g.drawString(
                font,
                option.label(),
                0,
                0,
                (Math.round(alpha * (on ? 1f : 0.8f)) << 24)
                        | (on ? 0xffffff : hot ? 0xdffcec : 0x8fa69a),
                false);
        pose.popPose();
    }

    boolean click(Font font, float x, float y, float width, float height, double mouseX, double mouseY) {
        for (var slot : layout(font, x, y, width)) {
            var option = slot.option();
            // Uses the same visibility test as render, so chips clipped out of the panel cannot be
            // clicked.
            if (option == null || slot.y() < y || slot.y() + CHIP_H > y + height) {
                continue;
            }
            if (mouseX >= slot.x()
                    && mouseX <= slot.x() + slot.w()
                    && mouseY >= slot.y()
                    && mouseY <= slot.y() + CHIP_H) {
                toggle(slot.facet(), option);
                // The first chip hit handles the click; true tells the caller it was consumed.
                return true;
            }
        }
        return false;
    }

    /**
     * Multi-select flips membership; single-select replaces the choice, so clicking the active
     * option still runs onChange.
     */
    private void toggle(Facet facet, Option option) {
        if (facet.multi) {
            if (!facet.chosen.remove(option.value())) {
                facet.chosen.add(option.value());
            }
        } else {
            facet.chosen.clear();
            facet.chosen.add(option.value());
        }
        onChange.run();
    }

    static String modName(String namespace) {
        String name = ModList.get()
                .getModContainerById(namespace)
                .map(mod -> mod.getModInfo().getDisplayName())
                .orElse(namespace);
        // Names over 22 characters are cut to 21 plus an ellipsis, so the result is at most 22
        // characters.
        return name.length() > 22 ? name.substring(0, 21) + "\u2026" : name;
    }

    /** Ascending and descending order options, with the requested direction first. */
    static List<Option> order(boolean desc) {
        var asc = new Option("asc", Component.translatable("greatsage.filter.order.asc").getString());
        var descOpt = new Option("desc", Component.translatable("greatsage.filter.order.desc").getString());
        // The first entry becomes the default of a single-select facet, because Facet preselects
        // options.get(0).
        return desc ? List.of(descOpt, asc) : List.of(asc, descOpt);
    }
}
