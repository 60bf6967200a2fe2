package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Type for the scene: vertical glyph columns and tracked horizontal words on
 * the {@link #MINCHO} font, plus plain latin columns on the default font.
 */
final class SceneFont {
    static final ResourceLocation MINCHO = GreatSage.id("mincho");

    /** The design size for type: leading and tracking scale from this. */
    static final float BASE = 24F;

    /** Extra gap between tracked glyphs, as a fraction of the design size. */
    static final float TRACKING = 0.30F;

    /** Leading between column glyphs, as a multiple of the design size. */
    static final float LINE = 1.22F;

    private SceneFont() {}

    /** Drop per glyph at {@code scale}. */
    static float leading(float scale) {
        return BASE * scale * LINE;
    }

    /** Width of {@code text} drawn glyph by glyph on Mincho with the tracking
     *  gap between glyphs, so callers' centering matches {@link #drawTracked}. */
    static float trackedWidth(String text, float scale) {
        if (text.isEmpty()) {
            return 0F;
        }
        Font font = Minecraft.getInstance().font;
        float width = 0F;
        for (int i = 0; i < text.length(); i++) {
            // Each glyph is measured alone on Mincho, the same way drawTracked draws it, so the
            // width ignores any pairwise spacing of the whole string.
            width += font.width(mincho(String.valueOf(text.charAt(i)))) * scale;
        }
        // Gaps fall only between glyphs: n glyphs get n - 1 gaps. For example, 3 glyphs at scale 1
        // add 2 × 24 × 0.30 = 14.4 px.
        return width + (text.length() - 1) * BASE * scale * TRACKING;
    }

    /** Width-measurement and rendering through {@link #MINCHO}: centered on
     *  {@code cx}, with the tracking gap BETWEEN glyphs. */
    static void drawTracked(GuiGraphics graphics, String text, float cx, float cy,
                            float scale, int rgb, float alpha) {
        if (text.isEmpty()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        float x = cx - trackedWidth(text, scale) / 2F;
        float gap = BASE * scale * TRACKING;
        for (int i = 0; i < text.length(); i++) {
            Component glyph = mincho(String.valueOf(text.charAt(i)));
            float w = font.width(glyph) * scale;
            // draw() centres on its x, so each glyph is placed at its own midpoint.
            draw(graphics, glyph, x + w / 2F, cy, scale, rgb, alpha);
            x += w + gap;
        }
    }

    private static Component mincho(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(MINCHO));
    }

    /** A translation component on the Mincho font. */
    static Component kanji(String key) {
        return Component.translatable(key).withStyle(Style.EMPTY.withFont(MINCHO));
    }

    /** Width in scaled GUI px. */
    static float width(Component text, float scale) {
        return Minecraft.getInstance().font.width(text) * scale;
    }

    /**
     * Draws {@code text} centered on {@code [cx, cy]} at {@code scale};
     * skipped when nearly transparent or not scaled up at all.
     */
    static void draw(GuiGraphics graphics, Component text, float cx, float cy,
                     float scale, int rgb, float alpha) {
        int a = Mth.clamp(Math.round(alpha * 255F), 0, 255);
        // An alpha byte of 3 or less is skipped. Very faint text is likely dropped at low alpha
        // anyway, so it is cheaper not to draw it.
        if (a <= 3 || scale <= 0F) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        float w = font.width(text);
        float h = font.lineHeight;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        pose.scale(scale, scale, 1F);
        // Rounded to whole pixels in glyph space before scaling. The sub-pixel placement comes
        // from the translate.
        graphics.drawString(font, text, Math.round(-w / 2F), Math.round(-h / 2F),
                (a << 24) | (rgb & 0xFFFFFF), false);
        pose.popPose();
    }

    /** Draws one Mincho glyph per {@code leading} step, top to bottom,
     *  centered on {@code cx}, starting at {@code top}. */
    static void column(GuiGraphics graphics, String text, float cx, float top,
                       float scale, float leading, int rgb, float alpha) {
        float y = top;
        // Iterates UTF-16 chars, so characters outside the basic plane would be split into halves.
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            draw(graphics, Component.literal(String.valueOf(glyph)).withStyle(Style.EMPTY.withFont(MINCHO)),
                    cx, y, scale, rgb, alpha);
            y += leading;
        }
    }

    /**
     * Draws {@code text} TOP TO BOTTOM at {@code leading} spacing centered on
     * {@code cx}, one upright glyph per step on the default font. Spaces
     * advance a short step instead of a full one.
     */
    static void latinColumn(GuiGraphics graphics, String text, float cx, float top,
                            float scale, float leading, int rgb, float alpha) {
        float y = top;
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            if (glyph == ' ') {
                y += leading * 0.6F;
                continue;
            }
            drawPlain(graphics, String.valueOf(glyph), cx, y, scale, rgb, alpha);
            y += leading;
        }
    }

    /** A string drawn centered on {@code [cx, cy]} on the DEFAULT font, with
     *  no Mincho override. */
    static void drawPlain(GuiGraphics graphics, String text, float cx, float cy,
                          float scale, int rgb, float alpha) {
        int a = Mth.clamp(Math.round(alpha * 255F), 0, 255);
        if (a <= 3 || scale <= 0F) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        pose.scale(scale, scale, 1F);
        graphics.drawString(font, text, Math.round(-font.width(text) / 2F),
                Math.round(-font.lineHeight / 2F), (a << 24) | (rgb & 0xFFFFFF), false);
        pose.popPose();
    }

    /** Distance from the first to the last glyph of a {@link #column} of
     *  {@code count} glyphs at {@code leading} spacing (centering helper). */
    static float columnHeight(int count, float leading) {
        // Zero for empty or single-glyph columns, not negative.
        return Math.max(0, count - 1) * leading;
    }
}
