/*
 * Holds one Info card per race from a pool and draws them as a coverflow row whose centre is the
 * fractional index position. Input moves that index: step shifts target by whole cards, while
 * grab, drag and release follow the mouse and then pick a landing card. Each render call eases
 * position toward target while no drag is active. It draws outline-only side cards from farthest
 * to nearest, then at most one open detail panel. That panel stores its Select button's rectangle,
 * which hitSelect tests against on later input.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.race.TensuraRace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Coverflow carousel for picking a race. Owns all the carousel math (layout, focused
 * selection, one-dimensional drag physics, hit testing). Hard and Extreme races are
 * reported through {@link #focusedIsHard()}.
 */
final class RaceCarousel {
    /**
     * Fraction of screen width that one card index spans, both when dragging and when spacing the
     * side cards.
     */
    private static final float SPREAD = 0.215F;
    /**
     * Cards farther than this many indices from position are not drawn; their outline alpha also
     * fades to zero at this distance.
     */
    private static final float VISIBLE = 3.4F;
    /**
     * Scale for all secondary text. Wrap widths are divided by it so that lines fit after scaling.
     */
    private static final float SMALL = 0.75F;
    private static final int BORDER = 0xFFE8F2FF;
    private static final int FILL = 0xE6000000;

    /** Pre-resolved, render-ready description of one race card. */
    record Info(
            Component name,
            Component description,
            Component difficulty,
            int difficultyColor,
            double minMagicule,
            double maxMagicule,
            double minAura,
            double maxAura,
            Component alignment,
            List<Component> skills) {}

    /**
     * Card index currently at screen centre, possibly between two cards while easing or dragging.
     */
    private final List<Info> races = new ArrayList<>();
    private float position;
    /**
     * Whole card index that position eases toward when not dragging.
     */
    private int target;
    /**
     * Change in position from the latest drag call. It is read by release to project a throw and
     * decays each frame otherwise.
     */
    private float velocity;
    private boolean dragging;
    /**
     * Mouse x and position captured by grab; drag measures movement from these instead of
     * accumulating deltas.
     */
    private double dragOrigin;
    private float dragStart;
    /**
     * Select button rectangle as x0, y0, x1, y1, written by open each time the panel is drawn.
     */
    private final float[] selectBox = new float[4];

    /** Replaces the cards with descriptions of the given races and resets to the first one. */
    void load(List<ManasRace> pool, Player player) {
        // Position, target and velocity are reset as well, so an earlier drag or selection cannot
        // point past the new list.
        races.clear();
        for (ManasRace race : pool) {
            races.add(describe(race, player));
        }
        position = 0;
        target = 0;
        velocity = 0;
    }

    /**
     * Only TensuraRace supplies magicule, aura and alignment. Other races keep zeros, which range
     * later shows as unknown, and the unknown alignment text.
     */
    private static Info describe(ManasRace race, Player player) {
        double minMag = 0, maxMag = 0, minAura = 0, maxAura = 0;
        Component alignment = Component.translatable("greatsage.race.unknown");
        if (race instanceof TensuraRace tensura) {
            minMag = tensura.getMinBaseMagicule();
            maxMag = tensura.getMaxBaseMagicule();
            minAura = tensura.getMinBaseAura();
            maxAura = tensura.getMaxBaseAura();
            alignment = Component.literal(pretty(tensura.getAlignment().name()));
        }
        List<Component> skills = new ArrayList<>();
        // If resolving intrinsic skills throws, the names added before the failure are kept.
        // List.copyOf then freezes the result.
        try {
            for (ManasSkill skill : race.getIntrinsicSkills(race.createDefaultInstance(), player)) {
                skills.add(skill.getName());
            }
        } catch (RuntimeException ignored) {
            // the skill list is only a preview; show whatever was resolved
        }
        var difficulty = race.getDifficulty();
        return new Info(race.getName(), race.getRaceDescription(), difficulty.asText(), color(difficulty),
                minMag, maxMag, minAura, maxAura, alignment, List.copyOf(skills));
    }

    /**
     * Turns an enum constant name into sentence case, e.g. "ABC_DEF" becomes "Abc def".
     */
    private static String pretty(String constant) {
        String lower = constant.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * These colours also drive focusedIsHard, which compares against the HARD and EXTREME values.
     */
    private static int color(ManasRace.Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 0x7BE08A;
            case INTERMEDIATE -> 0xE0D07B;
            case HARD -> 0xE0A15C;
            case EXTREME -> 0xE06B6B;
        };
    }

    boolean empty() {
        return races.isEmpty();
    }

    /**
     * Clamping keeps the index usable even when target is out of range; an empty list yields 0.
     */
    int selected() {
        return Mth.clamp(target, 0, Math.max(0, races.size() - 1));
    }

    /** null if no pool is loaded, otherwise whether the focused race is Hard or Extreme. */
    Boolean focusedIsHard() {
        Info info = focused();
        if (info == null) {
            return null;
        }
        // Hard or Extreme is inferred from the card's stored colour, since Info keeps no
        // difficulty enum.
        int c = info.difficultyColor();
        return c == 0xE0A15C || c == 0xE06B6B;
    }

    private Info focused() {
        return races.isEmpty() ? null : races.get(selected());
    }

    /** True when (mouseX, mouseY) lies on the focused card's Select button (from the last frame). */
    boolean hitSelect(double mouseX, double mouseY) {
        return mouseX >= selectBox[0] && mouseX <= selectBox[2]
                && mouseY >= selectBox[1] && mouseY <= selectBox[3];
    }

    /** Moves the target by the given number of cards. */
    void step(int direction) {
        target = Mth.clamp(target + direction, 0, races.size() - 1);
    }

    void grab(double mouseX) {
        dragging = true;
        dragOrigin = mouseX;
        dragStart = position;
        velocity = 0;
    }

    void drag(double mouseX, int width) {
        if (!dragging) {
            return;
        }
        // The mouse moving left increases position. With width 1000, 215 pixels of travel is one
        // card. The value is clamped between the first and last card.
        float next = Mth.clamp(dragStart + (float) (dragOrigin - mouseX) / (width * SPREAD),
                0, races.size() - 1.0F);
        velocity = next - position;
        position = next;
    }

    /** Releases the drag and glides to the throw's landing card. */
    void release() {
        dragging = false;
        // The throw lands four velocities ahead. For example, position 2.3 with velocity 0.1
        // projects to 2.7, which rounds to card 3.
        target = Mth.clamp(Math.round(position + velocity * 4), 0, races.size() - 1);
    }

    void render(GuiGraphics graphics, Font font, int width, int height, int mouseX, int mouseY, float partial) {
        if (races.isEmpty()) {
            return;
        }
        if (!dragging) {
            // Each frame closes a share of the gap to target: min(1, partial*0.26). With partial 1
            // that is 26% of the remaining distance.
            position += (target - position) * Math.min(1.0F, partial * 0.26F);
            velocity *= 0.82F;
        }
        float cx = width / 2.0F;
        float cy = height * 0.50F;
        // The focused card is limited by both screen dimensions. At 854x480, 0.34*854=290.4 and
        // 0.52*480=249.6, so bigW=249.6 and bigH=404.4.
        float bigW = Math.min(width * 0.34F, height * 0.52F);
        float bigH = bigW * 1.62F;

        RenderSystem.enableBlend();

        // closed cards, painted farthest first so nearer ones overlay correctly
        for (int pass = (int) Math.ceil(VISIBLE); pass >= 1; pass--) {
            for (int i = 0; i < races.size(); i++) {
                float offset = i - position;
                // Each pass draws the cards whose rounded distance equals the pass number, running
                // 4 down to 1, so nearer outlines overlay farther ones. A distance under 0.5
                // rounds to 0 and never matches, so the centred card is drawn only by open.
                // Distances like 3.45, which round to 3 yet exceed VISIBLE, are skipped.
                if (Math.round(Math.abs(offset)) != pass || Math.abs(offset) > VISIBLE) {
                    continue;
                }
                closed(graphics, cx, cy, bigW, bigH, offset, width);
            }
        }
        RenderSystem.disableBlend();

        // the one open panel
        for (int i = 0; i < races.size(); i++) {
            // Integer indices are a full step apart, so at most one card is within 0.5 of
            // position.
            if (Math.abs(i - position) < 0.5F) {
                open(graphics, font, races.get(i), cx, cy, bigW, bigH, i - position, mouseX, mouseY);
            }
        }
    }

    private void closed(GuiGraphics graphics, float cx, float cy, float bigW, float bigH,
                        float offset, int width) {
        float distance = Math.abs(offset);
        // Cards shrink with distance. At distance 1, shrink is 1/1.52≈0.658, so the width is
        // bigW*0.658*0.8.
        float shrink = 1.0F / (1.0F + distance * 0.52F);
        float w = bigW * shrink * 0.80F;
        float h = bigH * shrink * 0.86F;
        // A side card starts just past the open panel's edge, at 0.56 of bigW from centre. It then
        // moves out by its distance beyond 0.5, in SPREAD widths scaled by shrink, toward the side
        // given by the offset's sign.
        float x = cx + Math.signum(offset) * (bigW * 0.56F + (distance - 0.5F) * width * SPREAD * shrink);
        float alpha = Mth.clamp(1.0F - distance / VISIBLE, 0.0F, 1.0F);
        // Alpha falls linearly to zero at VISIBLE and peaks at 230. At distance 1 it is
        // (1-1/3.4)*230≈162.
        int a = Mth.clamp(Math.round(alpha * 230), 0, 255) << 24;
        // Fill is 0 (alpha zero), so rounded draws only the outline of closed cards.
        rounded(graphics, x - w / 2, cy - h / 2, x + w / 2, cy + h / 2,
                Math.max(6.0F, w * 0.13F), a | 0xE8F2FF, 0);
    }

    private void open(GuiGraphics graphics, Font font, Info info, float cx, float cy,
                      float w, float h, float offset, int mouseX, int mouseY) {
        // Shifting by offset*w makes the panel slide with position instead of snapping into place.
        float x0 = cx - w / 2 + offset * w;
        float y0 = cy - h / 2;
        float x1 = x0 + w;
        float y1 = y0 + h;
        float pad = w * 0.055F;
        rounded(graphics, x0, y0, x1, y1, w * 0.09F, BORDER, FILL);

        float y = y0 + pad;
        graphics.drawCenteredString(font, info.name().copy().withStyle(ChatFormatting.BOLD),
                Math.round((x0 + x1) / 2), Math.round(y), 0xFFF2F8FF);
        y += 14;

        // Reserves the 17-pixel Select button, its padding and a 6-pixel gap below the content
        // columns.
        float bottom = y1 - pad - 17 - 6;

        // portrait: soft well with the player's real model following the mouse
        float portraitW = w * 0.40F;
        float px0 = x0 + pad;
        float px1 = px0 + portraitW;
        rounded(graphics, px0, y, px1, bottom, portraitW * 0.10F, 0x66E8F2FF, 0xB0000000);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            float ph = bottom - y;
            // The model is drawn inside the portrait well with a 2-pixel margin, scaled to 30% of
            // the well's height.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics,
                    (int) px0 + 2, (int) y + 2, (int) px1 - 2, (int) bottom - 2,
                    (int) (ph * 0.30F), 0.06F, mouseX, mouseY, minecraft.player);
        }

        // stats column: difficulty pill, magicule/aura, alignment, intrinsic gist
        float ix = px1 + pad * 0.9F;
        float iw = x1 - pad - ix;
        float iy = y + 2;

        pill(graphics, font, ix, iy, info.difficulty(), info.difficultyColor());
        iy += 17;
        iy = stat(graphics, font, ix, iy, iw, "greatsage.race.magicule",
                range(info.minMagicule(), info.maxMagicule()));
        iy = stat(graphics, font, ix, iy, iw, "greatsage.race.aura",
                range(info.minAura(), info.maxAura()));
        iy = stat(graphics, font, ix, iy, iw, "greatsage.race.alignment", info.alignment());
        iy += 4;
        small(graphics, font, Component.translatable("greatsage.race.intrinsic").getVisualOrderText(),
                ix, iy, 0xFF7C90AE);
        iy += 10;
        Component list = info.skills().isEmpty()
                ? Component.translatable("greatsage.race.intrinsic.none")
                : Component.literal(String.join(", ", info.skills().stream()
                        .map(Component::getString).toList()));
        // Skill lines stop once iy passes bottom-30, which leaves room for the description below.
        for (FormattedCharSequence line : font.split(list, (int) (iw / SMALL))) {
            small(graphics, font, line, ix, iy, info.skills().isEmpty() ? 0xFF556880 : 0xFFD8E6FF);
            iy += 9;
            if (iy > bottom - 30) {
                break;
            }
        }
        // description, as far as it fits above the button
        iy += 4;
        for (FormattedCharSequence line : font.split(info.description(), (int) (iw / SMALL))) {
            // The bound is checked before drawing, so a line is drawn only if it fits above
            // bottom.
            if (iy > bottom - 9) {
                break;
            }
            small(graphics, font, line, ix, iy, 0xFF93A9C6);
            iy += 9;
        }

        // select button
        float bx0 = x0 + pad * 1.6F;
        float bx1 = x1 - pad * 1.6F;
        float by0 = y1 - pad - 17;
        float by1 = by0 + 17;
        boolean hover = mouseX >= bx0 && mouseX <= bx1 && mouseY >= by0 && mouseY <= by1;
        rounded(graphics, bx0, by0, bx1, by1, 17 * 0.32F,
                hover ? 0xFFFFFFFF : BORDER, hover ? 0x4463D3D0 : 0x22000000);
        graphics.drawCenteredString(font, Component.translatable("greatsage.race.select").copy()
                        .withStyle(ChatFormatting.BOLD),
                Math.round((bx0 + bx1) / 2), Math.round(by0 + 5), hover ? 0xFFFFFFFF : 0xFFD8E6FF);
        // The rectangle is saved after drawing so hitSelect matches the button that is on screen.
        selectBox[0] = bx0;
        selectBox[1] = by0;
        selectBox[2] = bx1;
        selectBox[3] = by1;
    }

    /** Rounded rect drawn row by row; rows near the top and bottom are inset along a circular arc. */
    private static void rounded(GuiGraphics graphics, float x0, float y0, float x1, float y1,
                                float radius, int border, int fill) {
        int a = Math.round(x0);
        int b = Math.round(y0);
        int c = Math.round(x1);
        int d = Math.round(y1);
        // The radius is at least 1 and at most half the shorter side after rounding. The cast
        // truncates any fraction.
        int r = (int) Mth.clamp(radius, 1.0F, Math.min(c - a, d - b) / 2.0F);
        for (int y = b; y < d; y++) {
            int inset = 0;
            int fromEdge = Math.min(y - b, d - 1 - y);
            if (fromEdge < r) {
                // dy measures from the row's centre to the arc centre. With r=6 and fromEdge 0,
                // dy=5.5 and sqrt(36-30.25)≈2.40, so inset=round(3.60)=4.
                double dy = r - fromEdge - 0.5;
                inset = (int) Math.round(r - Math.sqrt(Math.max(0.0, r * r - dy * dy)));
            }
            int left = a + inset;
            int right = c - inset;
            if (right <= left) {
                continue;
            }
            // A colour whose alpha byte is zero is skipped, which lets callers request outline
            // only or fill only.
            if ((fill >>> 24) != 0) {
                graphics.fill(left, y, right, y + 1, fill);
            }
            if ((border >>> 24) != 0) {
                // The top and bottom rows get a full-width border line. Curved rows get 2-pixel
                // side strokes so the arc looks continuous, and straight rows get 1-pixel sides.
                if (fromEdge < 1 || inset > 0) {
                    int thick = Math.max(1, inset > 0 ? 2 : 1);
                    graphics.fill(left, y, Math.min(right, left + thick), y + 1, border);
                    graphics.fill(Math.max(left, right - thick), y, right, y + 1, border);
                    if (fromEdge < 1) {
                        graphics.fill(left, y, right, y + 1, border);
                    }
                } else {
                    graphics.fill(left, y, left + 1, y + 1, border);
                    graphics.fill(right - 1, y, right, y + 1, border);
                }
            }
        }
    }

    private static void pill(GuiGraphics graphics, Font font, float x, float y, Component text, int rgb) {
        // The text width is scaled to match small's 0.75 scale, plus 6 pixels of padding on each
        // side.
        int w = (int) (font.width(text) * SMALL) + 12;
        int x0 = Math.round(x);
        int y0 = Math.round(y);
        // The fill reuses the difficulty colour at alpha 0x33 under an opaque border of the same
        // hue.
        rounded(graphics, x0, y0, x0 + w, y0 + 13, 6.0F, 0xFF000000 | rgb, 0x33000000 | (rgb & 0xFFFFFF));
        small(graphics, font, text.getVisualOrderText(), x0 + 6, y0 + 3, 0xFF000000 | rgb);
    }

    private static float stat(GuiGraphics graphics, Font font, float x, float y, float w,
                              String key, Component value) {
        small(graphics, font, Component.translatable(key).getVisualOrderText(), x, y, 0xFF7C90AE);
        small(graphics, font, value.getVisualOrderText(), x + w * 0.46F, y, 0xFFF2F8FF);
        // Returns the y for the next stat row, 11 pixels lower. The value column starts 46% across
        // the width.
        return y + 11;
    }

    private static void small(GuiGraphics graphics, Font font, FormattedCharSequence text,
                              float x, float y, int color) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Translating before scaling keeps the text's top-left at (x, y) while shrinking its
        // glyphs. Push and pop restore the pose for later drawing.
        pose.translate(x, y, 0);
        pose.scale(SMALL, SMALL, 1);
        graphics.drawString(font, text, 0, 0, color, false);
        pose.popPose();
    }

    private static Component range(double min, double max) {
        // A non-positive max means describe found no Tensura stats, so the unknown text replaces
        // "0 - 0".
        if (max <= 0) {
            return Component.translatable("greatsage.race.unknown");
        }
        return Component.literal(compact(min) + " - " + compact(max));
    }

    private static String compact(double value) {
        // Divides and rounds to one decimal place. 1,234,567 gives round(12.35)=12, then 1.2M.
        // 15,000 gives 15.0k, because the value stays a double.
        if (value >= 1_000_000) {
            return Math.round(value / 100_000D) / 10D + "M";
        }
        if (value >= 1_000) {
            return Math.round(value / 100D) / 10D + "k";
        }
        return String.valueOf(Math.round(value));
    }
}
