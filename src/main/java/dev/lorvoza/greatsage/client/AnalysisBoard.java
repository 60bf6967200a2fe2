/*
 * Draws the parallel-analysis panel from the state held in AnalysisClient, and turns clicks and
 * drags on it into cancel and share requests. Rendering draws a header band with the caption,
 * success chance, budget and a stacked bar of every slot's share, then four boxes that are each
 * locked, free or showing one running slot. The hit tests rebuild the same layout from the same
 * position helpers, so callers must pass the same left, top, width and box height to drawing and
 * to input handling. The board keeps no state of its own. Share edits only go out through
 * AnalysisClient.setShare, so the displayed shares change only when the server sends new slot
 * data.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renders the analysis slots table panel. */
final class AnalysisBoard {
    /**
     * Text scale used for every caption. Widths passed to the font are therefore divided by it,
     * and centring offsets are given in unscaled units.
     */
    private static final float SMALL = 0.6F;
    /** The fixed number of box columns. */
    private static final int MAX = 4;
    /**
     * Height of the header band drawn by reserve. The boxes start this far below top.
     */
    private static final float HEAD = 24.0F;
    /**
     * Spacing between boxes, and also the inset of the arrow buttons from the box sides.
     */
    private static final float GAP = 6.0F;
    /**
     * Side of the square holding the cancel cross. The same square is the cancel hit area in
     * click.
     */
    private static final float CROSS = 9.0F;
    /** Resolution of the share wheel. Each point of it is one click of the arrows. */
    private static final int CELLS = 10;
    /** Height of the share wheel. */
    private static final float CELL_HEIGHT = 10.0F;
    /** Where the share wheel starts, measured down from the box top. */
    private static final float BAR_OFFSET = 17.0F;
    /** Half the diagonal of a hexagon endcap. */
    private static final float HEX = 6.0F;
    /**
     * Colours are RGB only. Every use ORs an alpha byte shifted into the top eight bits.
     */
    private static final int GOLD = 0xffd27a;
    private static final int LOCKED = 0x3e5249;
    private static final int FREE = 0x4f6a5e;
    private static final int DIM = 0x7fa593;
    private static final int WELL = 0x0b2419;
    /** Distinct bar tints, cycled across the slots and used for the bar band each one owns. */
    private static final int[] TINT = {0xffd27a, 0x8fe9c0, 0x9fc4ff, 0xe7a6ff};

    /**
     * Four boxes share the width minus three gaps. For example, a width of 200 gives (200 - 18) /
     * 4 = 45.5 per box.
     */
    private static float boxWidth(float width) {
        return (width - GAP * (MAX - 1)) / MAX;
    }

    private static float barTop(float y) {
        return y + BAR_OFFSET;
    }

    /**
     * Centre line of the arrow buttons, 39 below the box top: the wheel offset, its height and a
     * 12 margin.
     */
    private static float buttonRow(float y) {
        return y + BAR_OFFSET + CELL_HEIGHT + 12.0F;
    }

    /**
     * Centres the minus button one gap plus one endcap radius in from the left side. plusX mirrors
     * this on the right.
     */
    private static float minusX(float x) {
        return x + GAP + HEX;
    }

    private static float plusX(float x, float width) {
        return x + width - GAP - HEX;
    }

    /**
     * Round hit test with a radius of 8, slightly larger than the radius-6 hexagon it guards.
     */
    private static boolean near(double mouseX, double mouseY, float cx, float cy) {
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        return dx * dx + dy * dy <= 64.0;
    }

    void render(GuiGraphics graphics, Font font, float left, float top, float width, float boxHeight, float alpha, double mouseX, double mouseY) {
        // Converts the 0 to 1 fade into an alpha byte. Below 8 the panel is nearly invisible, so
        // nothing is drawn.
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        if (a < 8) {
            return;
        }
        List<AnalysisClient.Slot> slots = AnalysisClient.slots();
        // Unlocked box count, kept within 1 to MAX. Boxes at or past this index draw as locked
        // even if a slot exists there.
        int open = Mth.clamp(AnalysisClient.maxSlots(), 1, MAX);
        reserve(graphics, font, left, top, width, slots, a);
        float cardW = boxWidth(width);
        for (int i = 0; i < MAX; i++) {
            float x = left + i * (cardW + GAP);
            float y = top + HEAD;
            boolean hover = mouseX >= x && mouseX <= x + cardW && mouseY >= y && mouseY <= y + boxHeight;
            // Boxes without a matching slot get null and draw as free or locked. Slots past MAX
            // are never shown.
            AnalysisClient.Slot slot = i < slots.size() ? slots.get(i) : null;
            box(graphics, font, x, y, cardW, boxHeight, i, i < open, slot, a, hover, mouseX, mouseY);
        }
    }

    /** The caption and the shared, smaller resource bar above the slot boxes. */
    private void reserve(GuiGraphics graphics, Font font, float left, float top, float width, List<AnalysisClient.Slot> slots, int a) {
        PoseStack pose = graphics.pose();
        String caption = Component.translatable("greatsage.analysis.resources").getString();
        pose.pushPose();
        pose.translate(left, top, 0.0F);
        pose.scale(SMALL, SMALL, 1.0F);
        // After the scale, x offsets are in unscaled font units. Passing negative widths therefore
        // centres or right-aligns the text at the translated point.
        graphics.drawString(font, caption, 0, 0, (Math.round(a * 0.8F) << 24) | DIM, false);
        pose.popPose();
        int chance = AnalysisClient.success();
        String successText = Component.translatable("greatsage.analysis.success", chance).getString();
        pose.pushPose();
        pose.translate(left + width / 2.0F, top, 0.0F);
        pose.scale(SMALL, SMALL, 1.0F);
        // Success chances below 67 turn the text red.
        int risk = chance < 67 ? 0xff8a7a : 0xdffcec;
        graphics.drawString(font, successText, -font.width(successText) / 2, 0, (a << 24) | risk, false);
        pose.popPose();
        String budget = AnalysisClient.budget() + " %";
        pose.pushPose();
        pose.translate(left + width, top, 0.0F);
        pose.scale(SMALL, SMALL, 1.0F);
        graphics.drawString(font, budget, -font.width(budget), 0, (a << 24) | GOLD, false);
        pose.popPose();
        float y = top + 9.0F;
        // Dark well for the shared bar, 8 high, drawn 9 below top under the caption text.
        graphics.fill(Math.round(left), Math.round(y), Math.round(left + width), Math.round(y + 8.0F), (Math.round(a * 0.5F) << 24) | WELL);
        float fill = left;
        // Clamped to 1 so an empty budget cannot divide by zero.
        int pool = Math.max(1, AnalysisClient.budget());
        for (int i = 0; i < slots.size(); i++) {
            // Each slot's slice is proportional to its share. For example, width 200, share 25 and
            // budget 100 give 50 pixels.
            float seg = width * slots.get(i).share() / pool;
            // Slices under half a pixel are skipped and do not advance the fill position.
            if (seg < 0.5F) {
                continue;
            }
            // The slice uses the same tint index as the slot's box, so bar colours match the
            // boxes.
            graphics.fill(Math.round(fill), Math.round(y), Math.round(fill + seg), Math.round(y + 8.0F), (a << 24) | TINT[i % TINT.length]);
            fill += seg;
        }
    }

    private void box(GuiGraphics graphics, Font font, float x, float y, float width, float height, int index, boolean open, AnalysisClient.Slot slot, int a, boolean hover, double mouseX, double mouseY) {
        int body = open ? 0x08221a : 0x0a1512;
        // Open boxes turn a bit more opaque under the cursor. Locked boxes never react to hover.
        graphics.fill(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height), (Math.round(a * (hover && open ? 0.95F : 0.8F)) << 24) | body);
        // The one-pixel top edge shows the slot tint when occupied, FREE when open but empty, and
        // LOCKED otherwise.
        int edge = open ? (slot != null ? TINT[index % TINT.length] : FREE) : LOCKED;
        graphics.fill(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + 1.0F), (Math.round(a * 0.85F) << 24) | edge);
        PoseStack pose = graphics.pose();
        if (open && slot != null) {
            int tint = TINT[index % TINT.length];
            // The width limit is divided by SMALL because the name is drawn scaled. For example,
            // width 45.5 allows round(28.5 / 0.6) = 48 font units beside the cross.
            String name = font.plainSubstrByWidth(nameOf(slot.id()), Math.round((width - 8.0F - CROSS) / SMALL));
            pose.pushPose();
            pose.translate(x + 5.0F, y + 7.0F, 0.0F);
            pose.scale(SMALL, SMALL, 1.0F);
            graphics.drawString(font, name, 0, 0, (a << 24) | 0xdffcec, false);
            pose.popPose();
            // Top-right corner of the cancel square. click tests exactly this square.
            float cx = x + width - CROSS - 3.0F;
            float cy = y + 3.0F;
            int red = (Math.round(a * 0.85F) << 24) | 0xff5555;
            // Steps 2 to 6 paint five pixels along each diagonal, the second fill mirrored
            // horizontally, forming an X.
            for (int i = 2; i < CROSS - 2.0F; i++) {
                graphics.fill(Math.round(cx) + i, Math.round(cy) + i, Math.round(cx) + i + 1, Math.round(cy) + i + 1, red);
                graphics.fill(Math.round(cx + CROSS) - 1 - i, Math.round(cy) + i, Math.round(cx + CROSS) - i, Math.round(cy) + i + 1, red);
            }
            int budget = Math.max(1, AnalysisClient.budget());
            // Wheel load is share over budget, so a share equal to the budget lights all cells.
            cells(graphics, x + 6.0F, barTop(y), width - 12.0F, slot.share() / (float) budget, tint, a);
            float row = buttonRow(y);
            float minus = minusX(x);
            float plus = plusX(x, width);
            hexagon(graphics, minus, row, tint, a, near(mouseX, mouseY, minus, row), false);
            hexagon(graphics, plus, row, tint, a, near(mouseX, mouseY, plus, row), true);
            // Space between the two buttons, minus a small margin, that the centred texts must fit
            // in.
            float room = plus - minus - HEX * 2.0F - 4.0F;
            String label = Component.translatable("greatsage.analysis.efficiency").getString();
            // Shrinks the text below SMALL only when it would overflow the space between the
            // buttons. The max guards an empty string.
            float s = Math.min(SMALL, room / Math.max(1, font.width(label)));
            pose.pushPose();
            pose.translate(x + width / 2.0F, row - 5.5F, 0.0F);
            pose.scale(s, s, 1.0F);
            graphics.drawString(font, label, -font.width(label) / 2, 0, (Math.round(a * 0.85F) << 24) | DIM, false);
            pose.popPose();
            String share = slot.share() + " %";
            s = Math.min(SMALL, room / Math.max(1, font.width(share)));
            pose.pushPose();
            pose.translate(x + width / 2.0F, row + 1.0F, 0.0F);
            pose.scale(s, s, 1.0F);
            // A zero share is drawn dim.
            int ink = slot.share() == 0 ? FREE : GOLD;
            graphics.drawString(font, share, -font.width(share) / 2, 0, (a << 24) | ink, false);
            pose.popPose();
            int seconds = AnalysisClient.secondsLeft(slot);
            // secondsLeft reports Integer.MAX_VALUE for a zero share, which is shown as the paused
            // text instead of a number.
            String time = seconds == Integer.MAX_VALUE ? Component.translatable("greatsage.analysis.paused").getString() : seconds + " s";
            pose.pushPose();
            pose.translate(x + width / 2.0F, y + height - 15.0F, 0.0F);
            pose.scale(SMALL, SMALL, 1.0F);
            graphics.drawString(font, time, -font.width(time) / 2, 0, (Math.round(a * 0.7F) << 24) | DIM, false);
            pose.popPose();
            float barY = y + height - 7.0F;
            graphics.fill(Math.round(x + 5.0F), Math.round(barY), Math.round(x + width - 5.0F), Math.round(barY + 3.0F), (Math.round(a * 0.45F) << 24) | WELL);
            // Progress bar fill, where progress runs from 0 to 1 across the inner width minus 10.
            graphics.fill(Math.round(x + 5.0F), Math.round(barY), Math.round(x + 5.0F + (width - 10.0F) * AnalysisClient.progress(slot)), Math.round(barY + 3.0F), (a << 24) | 0x8fe9c0);
            // Skips the free or locked label below, which only empty or locked boxes show.
            return;
        }
        String text = Component.translatable(open ? "greatsage.analysis.free" : "greatsage.analysis.locked").getString();
        pose.pushPose();
        pose.translate(x + width / 2.0F, y + height / 2.0F - 3.0F, 0.0F);
        pose.scale(SMALL, SMALL, 1.0F);
        graphics.drawString(font, text, -font.width(text) / 2, 0, (Math.round(a * 0.72F) << 24) | (open ? FREE : LOCKED), false);
        pose.popPose();
    }

    /** The share wheel. One cell per resource band, lit up to its share. */
    private static void cells(GuiGraphics graphics, float left, float top, float width, float load, int tint, int a) {
        int tick = (Math.round(a * 0.7F) << 24) | tint;
        int l = Math.round(left);
        int t = Math.round(top);
        int r = Math.round(left + width);
        int b = Math.round(top + CELL_HEIGHT);
        // These four fills form the one-pixel frame around the wheel.
        graphics.fill(l, t, r, t + 1, tick);
        graphics.fill(l, b - 1, r, b, tick);
        graphics.fill(l, t, l + 1, b, tick);
        graphics.fill(r - 1, t, r, b, tick);
        float gap = 1.0F;
        float inner = width - 4.0F;
        // Ten cells with one-pixel gaps fill the width minus a 2-pixel padding on each side.
        float cell = (inner - gap * (CELLS - 1)) / CELLS;
        // Scaled to cell units. For example, load 0.35 gives 3.5: cells 0 to 2 are fully lit, cell
        // 3 half lit, and the rest stay dark.
        float fill = Mth.clamp(load, 0.0F, 1.0F) * CELLS;
        for (int i = 0; i < CELLS; i++) {
            float cx = left + 2.0F + i * (cell + gap);
            int x0 = Math.round(cx);
            int x1 = Math.round(cx + cell);
            graphics.fill(x0, t + 2, x1, b - 2, (Math.round(a * 0.6F) << 24) | WELL);
            // Fraction of this cell that is lit, from 0 to 1.
            float part = Mth.clamp(fill - i, 0.0F, 1.0F);
            if (part > 0.0F) {
                int xe = Math.round(cx + cell * part);
                // A lit cell always shows at least one pixel, so a tiny share stays visible.
                graphics.fill(x0, t + 2, Math.max(x0 + 1, xe), b - 2, (a << 24) | tint);
                // Faint white line along the top of the lit part.
                graphics.fill(x0, t + 2, Math.max(x0 + 1, xe), t + 3, (Math.round(a * 0.35F) << 24) | 0xffffff);
            }
        }
    }

    /** A flat-sided hexagon, the apex pointing up. Plus gets the cross painted over the centre. */
    private static void hexagon(GuiGraphics graphics, float cx, float cy, int tint, int a, boolean hover, boolean plus) {
        // The outer hexagon forms the rim. The smaller inner one is dark normally and fills with
        // the tint on hover.
        hex(graphics, cx, cy, HEX, (Math.round(a * (hover ? 1.0F : 0.75F)) << 24) | tint);
        hex(graphics, cx, cy, 4.7F, (Math.round(a * 0.95F) << 24) | (hover ? tint : 0x08221a));
        // The sign colour inverts on hover so it stays readable against the filled centre.
        int sign = (a << 24) | (hover ? 0x04140e : tint);
        float s = HEX * 0.45F;
        // Horizontal bar of half-length 2.7, drawn for both buttons. Only the plus button adds the
        // vertical bar.
        graphics.fill(Math.round(cx - s), Math.round(cy - 0.5F), Math.round(cx + s), Math.round(cy + 0.5F), sign);
        if (plus) {
            graphics.fill(Math.round(cx - 0.5F), Math.round(cy - s), Math.round(cx + 0.5F), Math.round(cy + s), sign);
        }
    }

    /** Fill one flat-sided hexagon, apex up, scanline by scanline. */
    private static void hex(GuiGraphics graphics, float cx, float cy, float r, int color) {
        // Half-width across the flat sides, which is r times cos 30°.
        float half = r * 0.866F;
        for (int py = Math.round(cy - r); py < Math.round(cy + r); py++) {
            float dy = Math.abs(py + 0.5F - cy);
            // Rows within r/2 of the centre have full width, then taper linearly to the apex. For
            // example, with r = 6 and dy = 4.5, the row is 5.196 × 1.5 / 3 ≈ 2.6 wide.
            float w = dy <= r * 0.5F ? half : half * (r - dy) / (r * 0.5F);
            // Rows that would round to almost nothing are skipped.
            if (w <= 0.2F) {
                continue;
            }
            graphics.fill(Math.round(cx - w), py, Math.round(cx + w), py + 1, color);
        }
    }

    private String nameOf(ResourceLocation id) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player, the path is the fallback name, and a null id gives an empty string.
        if (minecraft.player == null || id == null) {
            return id == null ? "" : id.getPath();
        }
        // Uses the skill's display name only when the player has it and it is a Skill. Otherwise
        // it falls back to the id path.
        return SkillAPI.getSkillsFrom(minecraft.player).getSkill(id).map(instance -> {
            ManasSkill skill = instance.getSkill();
            return skill instanceof Skill typed ? typed.getName().getString() : id.getPath();
        }).orElse(id.getPath());
    }

    /**
     * Cancel, the arrows and the share wheel, on whichever expanded box the cursor is over. Returns whether
     * anything was hit.
     */
    boolean click(double mouseX, double mouseY, float left, float top, float width, float boxHeight) {
        List<AnalysisClient.Slot> slots = AnalysisClient.slots();
        float cardW = boxWidth(width);
        float y = top + HEAD;
        // One vertical test covers all boxes, since they share a row.
        if (mouseY < y || mouseY > y + boxHeight) {
            return false;
        }
        // Only boxes holding a slot can be hit. Open but empty boxes and locked boxes ignore
        // clicks.
        for (int i = 0; i < Math.min(slots.size(), MAX); i++) {
            float x = left + i * (cardW + GAP);
            if (mouseX < x || mouseX > x + cardW) {
                continue;
            }
            AnalysisClient.Slot slot = slots.get(i);
            float cx = x + cardW - CROSS - 3.0F;
            float cy = y + 3.0F;
            if (mouseX >= cx && mouseX <= cx + CROSS && mouseY >= cy && mouseY <= cy + CROSS) {
                AnalysisClient.requestCancel(slot.id());
                return true;
            }
            float row = buttonRow(y);
            if (near(mouseX, mouseY, minusX(x), row)) {
                // The arrows move the share by one wheel cell through step.
                step(slot, -1);
                return true;
            }
            if (near(mouseX, mouseY, plusX(x, cardW), row)) {
                step(slot, 1);
                return true;
            }
            // Any other point in the box is handed to drag, so a click on the wheel sets the share
            // directly.
            return drag(mouseX, mouseY, left, top, width, boxHeight);
        }
        return false;
    }

    private static void step(AnalysisClient.Slot slot, int direction) {
        int budget = Math.max(1, AnalysisClient.budget());
        // One wheel cell's worth of budget. For example, a budget of 100 gives 10.
        float unit = budget / (float) CELLS;
        // Snaps to the nearest cell before stepping. For example, a share of 37 rounds to 4 cells,
        // so plus gives 50 and minus gives 30.
        int cells = Math.round(slot.share() / unit) + direction;
        int wanted = Mth.clamp(Math.round(cells * unit), 0, budget);
        // Nothing is sent when the clamped result equals the current share.
        if (wanted != slot.share()) {
            AnalysisClient.setShare(slot.id(), wanted);
        }
    }

    /** Sets the share of the box under the cursor from where the cursor sits along its wheel. */
    boolean drag(double mouseX, double mouseY, float left, float top, float width, float boxHeight) {
        List<AnalysisClient.Slot> slots = AnalysisClient.slots();
        float cardW = boxWidth(width);
        float y = top + HEAD;
        for (int i = 0; i < Math.min(slots.size(), MAX); i++) {
            float x = left + i * (cardW + GAP);
            float barTop = barTop(y);
            // Accepts points from 6 above to 3 below the wheel and 2 beyond each box side, so a
            // drag that strays slightly still counts.
            if (mouseY < barTop - 6.0F || mouseY > barTop + CELL_HEIGHT + 3.0F || mouseX < x - 2.0F || mouseX > x + cardW + 2.0F) {
                continue;
            }
            // The mapped span is narrower than the drawn wheel, so 0 and the full budget are
            // reached before the drawn ends.
            float barLeft = x + 8.0F;
            float barWidth = cardW - 16.0F;
            int budget = Math.max(1, AnalysisClient.budget());
            // Continuous rather than snapped to cells. For example, with cardW 45.5 the span is
            // 29.5, and a point 14.75 in gives half the budget.
            int wanted = Mth.clamp(Math.round((float) (mouseX - barLeft) / barWidth * budget), 0, budget);
            AnalysisClient.Slot slot = slots.get(i);
            if (wanted != slot.share()) {
                AnalysisClient.setShare(slot.id(), wanted);
            }
            // Returns true even when the share is unchanged, so the event counts as handled while
            // over a wheel.
            return true;
        }
        return false;
    }

    /**
     * Total panel height: the header band plus one row of boxes.
     */
    float height(float boxHeight) {
        return HEAD + boxHeight;
    }
}
