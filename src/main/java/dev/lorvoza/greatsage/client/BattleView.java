/*
 * Collects the player's learned skills, except those of the resistance tier, and draws them as a
 * scrollable, filterable list in which clicking a row links or unlinks that skill in BattleSet.
 * rebuild fills and sorts the list. visible applies the search text each time it is called, and
 * render, click and at all index the same filtered rows using the same row height and pan offset.
 * render records the view and content heights that pan, scrollable and scrollFraction clamp
 * against, so scrolling always reflects the last frame drawn.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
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

final class BattleView {
    private static final float SCALE = 0.75f;
    private static final float ROW = 14f;

    private enum Hold { TOGGLE, RECAST, NONE }

    private record Entry(ResourceLocation id, Component name, String tier, Hold hold) {}

    private final List<Entry> all = new ArrayList<>();
    private String query = "";
    /**
     * Scroll offset in pixels; pan keeps it between -maxPan() and 0, and rows are drawn shifted up
     * by its magnitude.
     */
    private float panY;
    /**
     * Written only by render and read by maxPan; before the first render both are 0, so pan clamps
     * panY to 0.
     */
    private float contentHeight;
    private float viewHeight;

    void rebuild(LocalPlayer player) {
        all.clear();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            // Entries that are not Tensura skills, or that have no type, cannot be given a tier
            // colour, so they are left out.
            if (!(instance.getSkill() instanceof Skill skill) || skill.getType() == null) {
                continue;
            }
            ResourceLocation id = instance.getSkillId();
            if (id == null) {
                continue;
            }
            // The lowercase tier string does two jobs: it filters out resistances here and it
            // picks the row tint through AnnouncementOverlay.tierColor.
            String tier = skill.getType().getSerializedName().toLowerCase(Locale.ROOT);
            if ("resistance".equals(tier)) {
                continue;
            }
            // The hold kind sets the right-hand label and whether a click is accepted.
            Hold hold = instance.canBeToggled(player) ? Hold.TOGGLE : Hold.RECAST;
            all.add(new Entry(id, skill.getName(), tier, hold));
        }
        // Linked skills sort ahead of unlinked ones and each group is alphabetical, so linked
        // "Sword" comes before unlinked "Analyze".
        all.sort(Comparator
            .comparingInt((Entry e) -> BattleSet.contains(e.id()) ? 0 : 1)
            .thenComparing(e -> e.name().getString()));
        // The row count may have changed, so scrolling restarts at the top.
        panY = 0f;
    }

    String query() {
        return query;
    }

    void setQuery(String value) {
        query = value;
        // Changing the filter changes which rows exist, so the old offset would point at different
        // entries.
        panY = 0f;
    }

    boolean isEmpty() {
        return all.isEmpty();
    }

    int linked() {
        return BattleSet.size();
    }

    private List<Entry> visible() {
        // Matching is a case-insensitive substring test on the displayed name; a blank query
        // returns the backing list itself rather than a copy.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return all;
        }
        List<Entry> out = new ArrayList<>();
        for (Entry entry : all) {
            if (entry.name().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(entry);
            }
        }
        return out;
    }

    void pan(double dy) {
        panY = Mth.clamp((float) (panY + dy), -maxPan(), 0f);
    }

    private float maxPan() {
        return Math.max(0f, contentHeight - viewHeight);
    }

    boolean scrollable() {
        return maxPan() > 1f;
    }

    float scrollFraction() {
        // Gives 0 at the top and 1 at the bottom, e.g. maxPan 100 with panY -25 gives 0.25.
        return maxPan() <= 0f ? 0f : -panY / maxPan();
    }

    void render(GuiGraphics graphics, Font font, float left, float top, float width, float height,
                float alpha, double mouseX, double mouseY) {
        this.viewHeight = height;
        List<Entry> rows = visible();
        // The content height is updated before the fade check, so scroll limits stay correct even
        // on frames too faint to draw.
        contentHeight = rows.size() * ROW;
        int a = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        if (a < 8) {
            return;
        }
        // Only rows near the viewport are walked, e.g. panY -50 gives (int)(50/14)-1 = 2 as the
        // first row, and a height of 140 allows up to 2+10+3 = 15.
        int first = Math.max(0, (int) (-panY / ROW) - 1);
        int last = Math.min(rows.size(), first + (int) (height / ROW) + 3);
        for (int i = first; i < last; i++) {
            Entry entry = rows.get(i);
            float y = top + panY + i * ROW;
            // The index window is padded by a row on each side, so rows that are fully off screen
            // are dropped here.
            if (y < top - ROW || y > top + height) {
                continue;
            }
            boolean hover = mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + ROW;
            row(graphics, font, entry, left, y, width, a, hover);
        }
    }

    private void row(GuiGraphics graphics, Font font, Entry entry, float left, float y,
                     float width, int a, boolean hover) {
        boolean linked = BattleSet.contains(entry.id());
        boolean usable = entry.hold() != Hold.NONE;
        int tint = AnnouncementOverlay.tierColor(entry.tier());

        // The hover highlight appears only on rows a click would act on, at 22% of the fade alpha.
        if (hover && usable) {
            graphics.fill(Math.round(left), Math.round(y), Math.round(left + width),
                Math.round(y + ROW - 1f), (Math.round(a * 0.22f) << 24) | 0x1A3A2A);
        }
        // Linked rows get a solid white bar; unlinked rows get a faint dot in the tier colour.
        int mark = Math.round(left + 2f);
        if (linked) {
            graphics.fill(mark, Math.round(y + 3f), mark + 3, Math.round(y + ROW - 3f), (a << 24) | 0xFFFFFF);
        } else {
            graphics.fill(mark + 1, Math.round(y + ROW / 2f - 1f), mark + 2, Math.round(y + ROW / 2f + 1f),
                (Math.round(a * 0.5f) << 24) | tint);
        }

        int text = usable ? (linked ? 0xFFFFFF : 0xDFFCEC) : 0x6F8C7E;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(left + 12f, y + 3f, 0);
        pose.scale(SCALE, SCALE, 1f);
        graphics.drawString(font, entry.name(), 0, 0,
            (Math.round(a * (usable ? 1f : 0.55f)) << 24) | text, true);
        pose.popPose();

        // The label text comes from a translation key built from the hold name, e.g.
        // greatsage.battle.hold.toggle.
        String how = Component.translatable("greatsage.battle.hold." + entry.hold().name().toLowerCase(Locale.ROOT)).getString();
        pose.pushPose();
        pose.translate(left + width - 6f, y + 3f, 0);
        pose.scale(SCALE, SCALE, 1f);
        // Drawing at minus the label's width after translating to the right edge makes the label
        // end at that edge, and scaling applies to both.
        graphics.drawString(font, how, -font.width(how), 0,
            (Math.round(a * (linked ? 0.9f : 0.5f)) << 24) | tint, true);
        pose.popPose();
    }

    @Nullable
    Boolean click(double mouseX, double mouseY, float left, float top, float width, float height) {
        if (mouseX < left || mouseX > left + width || mouseY < top || mouseY > top + height) {
            return null;
        }
        List<Entry> rows = visible();
        // Uses the same mapping as render, e.g. mouseY = top+20 with panY = -28 gives (int)(48/14)
        // = row 3.
        int index = (int) ((mouseY - top - panY) / ROW);
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        Entry entry = rows.get(index);
        if (entry.hold() == Hold.NONE) {
            return null;
        }
        // Returns the linked state after the toggle; null means the click hit nothing that can be
        // acted on.
        BattleSet.toggle(entry.id());
        return BattleSet.contains(entry.id());
    }

    @Nullable
    ResourceLocation at(double mouseX, double mouseY, float left, float top, float width, float height) {
        if (mouseX < left || mouseX > left + width || mouseY < top || mouseY > top + height) {
            return null;
        }
        List<Entry> rows = visible();
        int index = (int) ((mouseY - top - panY) / ROW);
        // Same hit test as click but without toggling or checking the hold kind, so it also
        // reports rows that cannot be clicked.
        return index >= 0 && index < rows.size() ? rows.get(index).id() : null;
    }
}
