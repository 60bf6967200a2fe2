/*
 * Draws a compact announcement in the bottom-right corner. A SageCore orb slides in and out of the
 * corner, and a scaled-down text bubble to its left lists the latest revealed lines, plus the
 * analysis voice text once its step has started. draw computes the slide from the time and the
 * total duration, lays out the bubble, then renders the core with additive blending.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;

final class CompactAnnouncement {
    private static final float SLIDE_MS = 520f;
    private static final float MARGIN = 14f;
    private static final float CORE = 22f;
    private static final int VISIBLE_LINES = 4;
    private static final float SCALE = 0.8f;
    private static final int PADDING = 6;

    private CompactAnnouncement() {
    }

    private record Row(String text, int color, float alpha) {
    }

    // Greedy word wrap to a fixed pixel width.
    private static List<String> fold(Font font, String sentence) {
        // A word wider than 172 still gets a line to itself, because a break only happens when the
        // line already holds text. An empty sentence yields an empty list.
        final int wrapWidth = 172;
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : sentence.split(" ")) {
            String probe = line.isEmpty() ? word : line + " " + word;
            if (font.width(probe) > wrapWidth && !line.isEmpty()) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(probe);
            }
        }
        if (!line.isEmpty()) {
            out.add(line.toString());
        }
        return out;
    }

    private static final String ANALYSIS_CLIP = "voice.kaiseki_kanryou";
    private static final String ANALYSIS_TEXT = "greatsage.voice.kaiseki_kanryou";

    static void draw(GuiGraphics graphics, Announcement announcement, float time, float total) {
        // The slide follows whichever end is nearer. With total 3000 and time 2800, outT = 200 /
        // 520 ≈ 0.385, so slide = 1 - 0.615^3 ≈ 0.77.
        float inT = Mth.clamp(time / SLIDE_MS, 0f, 1f);
        float outT = Mth.clamp((total - time) / SLIDE_MS, 0f, 1f);
        float slide = ease(Math.min(inT, outT));
        // Nearly invisible frames skip all drawing.
        if (slide <= 0.005f) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        float restX = width - MARGIN - CORE;
        float restY = height - MARGIN - CORE;
        // Slides in from off-screen towards the bottom-right corner.
        float targetX = Mth.lerp(slide, restX + 74.8f, restX);
        float targetY = Mth.lerp(slide, restY + 74.8f, restY);

        float amp = AnnouncementManager.amplitude();

        bubble(graphics, font, announcement, targetX, targetY, time, slide);

        // Flushing sends the bubble's queued draws before the blend mode changes, and the core's
        // draws before blending is turned off.
        graphics.flush();
        LightFx.beginAdditive();
        SageCore.render(graphics, targetX, targetY, CORE, time, 1f, slide, AnnouncementOverlay.tierColor(announcement.topTier()), amp);
        LightFx.endAdditive(graphics);
        graphics.flush();
        RenderSystem.disableBlend();
    }

    private static void bubble(GuiGraphics graphics, Font font, Announcement announcement,
                               float coreX, float coreY, float time, float slide) {
        List<Announcement.Line> shown = new ArrayList<>();
        for (Announcement.Line line : announcement.lines()) {
            if (time >= line.revealAtMs()) {
                shown.add(line);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        // Only the four most recent revealed lines are kept; older lines are removed from the
        // front.
        while (shown.size() > VISIBLE_LINES) {
            shown.remove(0);
        }

        int rowH = font.lineHeight + 2;
        int widest = 0;
        List<Row> rows = new ArrayList<>();
        for (Announcement.Line line : shown) {
            boolean isTier = line.type() == Announcement.LineType.TIER;
            String text = isTier ? line.text().getString().toUpperCase(Locale.ROOT) : line.text().getString();
            float since = time - line.revealAtMs();
            // A non-tier line shows white while fresh is above 0.5 (its first 200) and then turns
            // mint. Tier lines are uppercased and use the tier color.
            float fresh = 1f - Mth.clamp(since / 400f, 0f, 1f);
            int color = isTier
                    ? AnnouncementOverlay.tierColor(line.tier())
                    : (fresh > 0.5f ? 0xFFFFFF : 0xDFFCEC);
            rows.add(new Row(text, color, isTier ? 0.75f : 0.95f));
            widest = Math.max(widest, font.width(text));
        }

        if (announcement.analysis() != null) {
            Announcement.Step casting = Subtitles.stepOf(announcement, ANALYSIS_CLIP);
            // The analysis text appears only once its voice step has started and its translation
            // key exists. Its folded rows are added after the four-line cap, so the cap doesn't
            // limit them.
            if (casting != null && time >= casting.atMs() && I18n.exists(ANALYSIS_TEXT)) {
                for (String row : fold(font, I18n.get(ANALYSIS_TEXT))) {
                    rows.add(new Row(row, 0xDFFCEC, 0.82f));
                    widest = Math.max(widest, font.width(row));
                }
            }
        }

        int boxW = widest + PADDING * 2;
        // Rows are spaced rowH apart; the final -2 trims the gap after the last row.
        int boxH = rows.size() * rowH + PADDING * 2 - 2;

        float right = coreX - CORE * 1.15f;
        float top = coreY - boxH * SCALE / 2f;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Translating before scaling places the box in screen units, while the fill and text
        // coordinates are in unscaled box units; subtracting boxW * SCALE puts the box's right
        // edge at right.
        pose.translate(right - boxW * SCALE, top, 0);
        pose.scale(SCALE, SCALE, 1f);

        // The slide sets the overall alpha: the background gets 62%, the one-pixel right edge 45%,
        // and each text row its own fraction.
        int a = Mth.clamp(Math.round(slide * 255f), 0, 255);
        graphics.fill(0, 0, boxW, boxH, (Math.round(a * 0.62f) << 24) | 0x04140E);
        int edge = (Math.round(a * 0.45f) << 24) | 0x8FE9C0;
        graphics.fill(boxW - 1, 0, boxW, boxH, edge);

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int alpha = Math.round(a * row.alpha());
            graphics.drawString(font, row.text(), PADDING, PADDING + i * rowH,
                    (alpha << 24) | row.color(), true);
        }
        pose.popPose();
    }

    /**
     * The input is clamped, so out-of-range values still give a result from 0 to 1.
     */
    private static float ease(float t) {
        float inv = 1f - Mth.clamp(t, 0f, 1f);
        return 1f - inv * inv * inv;
    }
}
