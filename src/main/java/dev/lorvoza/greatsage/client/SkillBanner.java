package dev.lorvoza.greatsage.client;

import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** The skill-strike incantation banner. */
final class SkillBanner {
    // phases, ms
    private static final float LINE_MS = 330f;
    private static final float SETTLE_MS = 500f;
    private static final float PER_CHAR_MS = 125f;
    private static final float RUNES_MS = 1000f;
    private static final float STAMP_MS = 1500f;
    private static final float SPLIT_MS = 2500f;
    private static final float PHRASE_MS = 2700f;
    private static final float FADE_MS = 5400f;
    private static final float TOTAL_MS = 6000f;

    private static final float BAND = 0.4f; // banner height, fraction of screen height

    private String name = "";
    private String phrase = "";
    private Component subtitle = Component.empty();
    private long shownAt;
    private boolean active;

    // A fixed carved-rune strip (seeded): 2-4 short strokes per glyph, coords in 0..1.
    private static final float[][] RUNES = new float[64][];

    static {
        // The fixed seed makes the rune shapes the same on every run.
        Random r = new Random(2007055517L);
        for (int i = 0; i < RUNES.length; i++) {
            int strokes = 2 + r.nextInt(3);
            float[] g = new float[strokes * 4];
            for (int s = 0; s < strokes; s++) {
                float x1 = r.nextFloat(), y1 = r.nextFloat();
                g[s * 4] = x1;
                g[s * 4 + 1] = y1;
                // About 60% of strokes reuse x1 as their end x, giving vertical strokes; the rest
                // slant freely.
                g[s * 4 + 2] = r.nextFloat() < 0.6f ? x1 : r.nextFloat();
                g[s * 4 + 3] = r.nextFloat();
            }
            RUNES[i] = g;
        }
    }

    void show(String nameKanji, String phraseKanji, Component latin) {
        this.name = nameKanji == null ? "" : nameKanji;
        this.phrase = phraseKanji == null ? "" : phraseKanji;
        this.subtitle = latin == null ? Component.empty() : latin;
        this.shownAt = Util.getMillis();
        this.active = true;
    }

    boolean active() {
        return active;
    }

    boolean done() {
        // Elapsed time is measured from the last show(); before any show() the banner counts as
        // done because active is false.
        return !active || (Util.getMillis() - shownAt) > TOTAL_MS;
    }

    /** True during the instant the scroll flings out - the impact moment. */
    boolean impact() {
        float t = Util.getMillis() - shownAt;
        return active && t >= 0 && t < LINE_MS;
    }

    /** 1 at the moment of impact, decaying to 0 over ~1s. */
    float bloom() {
        float t = Util.getMillis() - shownAt;
        if (!active || t > 1000f) {
            return 0f;
        }
        return Mth.clamp(1f - t / 1000f, 0f, 1f);
    }

    void clear() {
        this.active = false;
    }

    void render(GuiGraphics graphics, int screenW, int screenH) {
        if (!active) {
            return;
        }
        float t = Util.getMillis() - shownAt;
        // Opaque until FADE_MS, then linear to zero at TOTAL_MS; at 5700 ms fade is 1 - 300/600 =
        // 0.5.
        float fade = t < FADE_MS ? 1f : Mth.clamp(1f - (t - FADE_MS) / (TOTAL_MS - FADE_MS), 0f, 1f);
        if (fade <= 0f) {
            // Rendering past TOTAL_MS is what turns the banner off, so done() and active() only
            // change here or in clear().
            active = false;
            return;
        }

        float cy = screenH * 0.42f;
        float open = Mth.clamp(t / LINE_MS, 0f, 1f);
        // Ease-out cubic: at a quarter of LINE_MS, open = 1 - 0.75^3, about 0.58, so most of the
        // opening happens early.
        open = 1f - (1f - open) * (1f - open) * (1f - open); // ease-out cubic - the scroll *flings* open
        // Never thinner than one pixel, so at t = 0 the band still draws a line. A 720-pixel
        // screen opens to half = 144, a 288-pixel band.
        float half = Math.max(1f, screenH * BAND * 0.5f * open);

        band(graphics, screenW, cy, half, fade);

        // At SPLIT_MS the centred name is replaced by the edge columns and the phrase; the two
        // layouts are never drawn together.
        boolean split = t >= SPLIT_MS;
        // All glyph sizes are relative to a 720-pixel-tall screen; at 1080, s = 1.5.
        float s = screenH / 720f; // scale to the GUI's own size
        if (!split) {
            centeredName(graphics, screenW, cy, t, s, fade);
        } else {
            bookends(graphics, screenW, cy, half, s, fade);
            phrase(graphics, screenW, cy, t, s, fade);
        }

        latin(graphics, screenW, cy, half, fade);
    }

    /** The banner panel - dark wine field + bright vermilion edge glows, flat like a card. */
    private void band(GuiGraphics g, int screenW, float cy, float half, float fade) {
        int top = Math.round(cy - half), bot = Math.round(cy + half);
        // dark, warm panel
        int a = Mth.clamp(Math.round(fade * 232f), 0, 255) << 24;
        g.fill(0, top, screenW, bot, a | CosmicField.BAND);
        // a whisper of edge darkness
        int shade = Math.max(3, Math.round(half * 0.45f));
        g.fillGradient(0, top, screenW, top + shade, 0x66000000, 0x00000000);
        g.fillGradient(0, bot - shade, screenW, bot, 0x00000000, 0x66000000);
        // vermilion border, brighter toward the centre
        LightFx.beginAdditive();
        LightFx.glow(g, screenW / 2f, cy, screenW * 0.85f, half * 1.6f, 0xFF3A2A, fade * 0.45f);
        LightFx.beam(g, screenW / 2f, top, screenW, 2f, 0f, 0xFFB8A0, fade * 0.55f);
        LightFx.beam(g, screenW / 2f, bot, screenW, 2f, 0f, 0xFFB8A0, fade * 0.55f);
        LightFx.endAdditive(g);
    }

    /** Phase 1: the name, spread wide with a stamped seal at the peak. */
    private void centeredName(GuiGraphics g, int screenW, float cy, float t, float s, float fade) {
        if (name.isEmpty()) {
            return;
        }
        // Characters appear one per PER_CHAR_MS after SETTLE_MS; at 800 ms, (800 - 500) / 125 =
        // 2.4 gives 2 shown, capped at the name length.
        int shown = (int) Mth.clamp((t - SETTLE_MS) / PER_CHAR_MS, 0f, name.length());
        if (shown <= 0) {
            return;
        }
        // The left half takes the extra character of an odd name: 5 characters split 3 and 2.
        // bookends() uses the same split, so the halves line up across the phase change.
        int cut = (name.length() + 1) / 2;
        String leftHalf = name.substring(0, Math.min(cut, shown));
        // The right half stays empty until every left character is shown, so the name fills left
        // to right.
        String rightHalf = shown > cut ? name.substring(cut, shown) : "";
        float glyph = 3.4f * s;
        float spread = Mth.clamp((t - STAMP_MS) / 300f, 0f, 1f);
        // The gap widens from 16 to 50 scaled pixels over the 300 ms after STAMP_MS. The seal sits
        // at its centre, which is why the right half is offset by two gaps.
        float gap = (16f + 34f * spread) * s;
        float lw = SceneFont.trackedWidth(text(leftHalf), glyph), rw = SceneFont.trackedWidth(rightHalf, glyph);
        float totalW = lw + rw + gap * 2f;
        float startX = screenW / 2f - totalW / 2f;
        if (!leftHalf.isEmpty()) {
            glyphText(g, leftHalf, startX + lw / 2f, cy, glyph, fade);
        }
        if (!rightHalf.isEmpty()) {
            glyphText(g, rightHalf, startX + lw + gap * 2f + rw / 2f, cy, glyph, fade);
        }
        // the seal stamps in the gap between the halves once they start to spread
        if (spread > 0f) {
            seal(g, startX + lw + gap, cy, s, fade * spread);
        }
        // carved runes drive along under it once the name has landed
        if (t >= RUNES_MS) {
            float rf = Mth.clamp((t - RUNES_MS) / 400f, 0f, 1f) * fade;
            runeLine(g, screenW / 2f, cy + 46f * s, totalW * 0.9f, s, rf * 0.75f);
        }
    }

    /** The stamp seal - a thin frame around a short vertical mark. */
    private void seal(GuiGraphics g, float x, float cy, float s, float fade) {
        String kana = Component.translatable("greatsage.kanji.ui.kakutoku").getString();
        float glyph = 1.15f * s, lead = SceneFont.leading(glyph);
        // The column is centred on cy, and boxH adds a 17-pixel scaled margin above and below it.
        float h = SceneFont.columnHeight(kana.length(), lead) / 2f;
        float w = 18f * s;
        float boxH = h + 17f * s;
        int alpha = Mth.clamp(Math.round(fade * 235f), 0, 255) << 24;
        int rim = alpha | 0xF3E2C8;
        // frame (four lines, no fill)
        frame(g, x - w, cy - boxH, x + w, cy + boxH, rim);
        SceneFont.column(g, kana, x, cy - h, glyph, lead, 0xF3E2C8, fade);
    }

    /** Phase 2: the name splits to either edge, written downward. */
    private void bookends(GuiGraphics g, int screenW, float cy, float half, float s, float fade) {
        if (name.isEmpty()) {
            return;
        }
        int left = (name.length() + 1) / 2;
        float glyph = 0.95f * s, lead = SceneFont.leading(glyph);
        String l = name.substring(0, left), r = name.substring(left);
        // the latin name on the left wall
        String line = subtitle.getString().toUpperCase(Locale.ROOT);
        // The latin column starts about 4.5 scaled pixels per letter above centre, half its
        // 9-pixel pitch, so it is roughly centred.
        SceneFont.latinColumn(g, line, 52f * s, cy - line.length() * 4.5f * s, 0.8f * s, 9f * s,
                0xC8B49A, fade * 0.8f);
        SceneFont.column(g, l, 26f * s, cy - SceneFont.columnHeight(l.length(), lead) / 2f, glyph, lead,
                0xF3E2C8, fade * 0.9f);
        SceneFont.column(g, r, screenW - 26f * s, cy - SceneFont.columnHeight(r.length(), lead) / 2f, glyph, lead,
                0xF3E2C8, fade * 0.9f);
    }

    /** Phase 3: the incantation, line by line across the centre. */
    private void phrase(GuiGraphics g, int screenW, float cy, float t, float s, float fade) {
        if (phrase.isEmpty()) {
            return;
        }
        // The phrase types out from PHRASE_MS, 200 ms after the split, at the same rate as the
        // name.
        int shown = (int) Mth.clamp((t - PHRASE_MS) / PER_CHAR_MS, 0f, phrase.length());
        if (shown <= 0) {
            return;
        }
        String partial = phrase.substring(0, shown);
        float glyph = 2.0f * s;
        // The line width is 72% of the screen divided by an estimated glyph advance, with at least
        // 6 characters per line. At 1280×720, s = 1, and 921.6 / 62.4 gives 14 characters.
        int perLine = Math.max(6, (int) (screenW * 0.72f / (glyph * SceneFont.BASE * 1.3f)));
        int lines = (partial.length() + perLine - 1) / perLine;
        float lead = SceneFont.leading(glyph);
        // The block of lines is centred vertically on cy.
        float y = cy - (lines - 1) * lead / 2f;
        for (int c = 0; c < lines; c++) {
            // Lines are cut at fixed character counts, not at word boundaries.
            String part = partial.substring(c * perLine, Math.min(partial.length(), (c + 1) * perLine));
            glyphText(g, part, screenW / 2f, y, glyph, fade);
            y += lead;
        }
    }

    /** The latin name in plain Minecraft text under the band - crisp and legible. */
    private void latin(GuiGraphics g, int screenW, float cy, float half, float fade) {
        if (subtitle.getString().isEmpty()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        int a = Mth.clamp(Math.round(fade * 240f), 0, 255) << 24;
        float y = cy + half + 16f;
        // Wraps at 420 pixels or the screen minus an 80-pixel margin, whichever is smaller, with
        // an 11-pixel line step.
        for (FormattedCharSequence line : font.split(subtitle, Math.min(420, screenW - 80))) {
            g.drawCenteredString(font, line, screenW / 2, Math.round(y), a | 0xEDF3FF);
            y += 11f;
        }
    }

    // --- the glyph treatment: a spell glows around its script ---

    private static void glyphText(GuiGraphics g, String s, float cx, float cy, float scale, float fade) {
        // the gold aura - additive, bright enough to spill off the text
        LightFx.beginAdditive();
        LightFx.glow(g, cx, cy, SceneFont.trackedWidth(s, scale) * 1.15f, scale * SceneFont.BASE * 1.4f,
                0xFFD9B0, fade * 0.16f);
        LightFx.endAdditive(g);
        // the script in the theme's brightest gold
        SceneFont.drawTracked(g, s, cx, cy, scale, 0xF7EEDC, fade);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** A thin frame - four hairlines, no fill. */
    private static void frame(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
        int x1i = Math.round(x1), y1i = Math.round(y1), x2i = Math.round(x2), y2i = Math.round(y2);
        // Each hairline is one pixel thick and drawn inside the rectangle's bounds.
        g.fill(x1i, y1i, x2i, y1i + 1, color);
        g.fill(x1i, y2i - 1, x2i, y2i, color);
        g.fill(x1i, y1i, x1i + 1, y2i, color);
        g.fill(x2i - 1, y1i, x2i, y2i, color);
    }

    // --- carved runes on the stone strip ---

    private static void runeLine(GuiGraphics g, float cx, float cy, float span, float s, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        float glyph = 5f * s;
        // At least 8 runes, each advancing 1.6 glyph widths; the strip is centred on cx even when
        // 8 runes are wider than span.
        int per = Math.max(8, (int) (span / (glyph * 1.6f)));
        float startX = cx - per * glyph * 1.6f / 2f;
        LightFx.beginAdditive();
        for (int i = 0; i < per; i++) {
            // Striding by 7 through 64 glyphs avoids neighbours that look alike. Because 7 and 64
            // share no factor, the pattern repeats only after 64 glyphs.
            float[] rune = RUNES[(i * 7) % RUNES.length];
            for (int s2 = 0; s2 < rune.length; s2 += 4) {
                LightFx.stroke(g, startX + rune[s2] * glyph, cy + rune[s2 + 1] * glyph,
                        startX + rune[s2 + 2] * glyph, cy + rune[s2 + 3] * glyph,
                        1f, 0xF3E2C8, alpha);
            }
            startX += glyph * 1.6f;
        }
        LightFx.endAdditive(g);
    }

}
