/*
 * Draws the full-screen announcement overlay each frame from the current announcement in
 * AnnouncementManager. Each frame it computes a fade envelope from the elapsed milliseconds and
 * hands off to CompactAnnouncement when compact mode applies. Otherwise it pages the lines, lays
 * the active page out around the screen centre, and draws a darkening veil and an additive light
 * pass (evolution effects, or ceremony effects plus the sage core) with text bloom. It then draws
 * the typed and slammed text lines under a shared shake, the subtitles, and a second additive pass
 * of shockwaves and letter sparks. Every effect is keyed to the same elapsed time and to each
 * line's revealAtMs.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * Holds no fields besides constants, so every frame's state comes from AnnouncementManager and the
 * render arguments.
 */
public final class AnnouncementOverlay implements LayeredDraw.Layer {

    /**
     * Fade envelope: with a 5000 ms announcement, time 120 gives fadeIn 0.5 and time 4720 gives
     * fadeOut (5000-4720)/560 = 0.5; the overlay uses the smaller of the two.
     */
    private static final float FADE_IN_MS = 240f;
    private static final float FADE_OUT_MS = 560f;
    private static final float BUILD_MS = 900f;
    /**
     * A line starts typing TYPE_MS before its revealAtMs and is fully typed exactly at revealAtMs.
     */
    private static final float TYPE_MS = 420f;
    private static final float CHAR_FADE_MS = 130f;
    /**
     * A line first appears at this multiple of its base scale and eases down to 1x; a solo skill
     * or a race line gets the larger slam.
     */
    private static final float SLAM_SOLO_SCALE = 4.0f;
    private static final float SLAM_GROUP_SCALE = 2.3f;

    /**
     * Row heights read by heightOf, which paginate and layout share, so both always agree on
     * sizes.
     */
    private static final int TIER_LINE_HEIGHT = 14;
    private static final int SKILL_LINE_HEIGHT = 16;
    private static final int CEREMONY_LINE_HEIGHT = 32;
    private static final int GROUP_SPACING = 9;
    private static final float CEREMONY_SCALE = 1.9f;
    private static final float RACE_SCALE = 2.6f;

    /**
     * Plain RGB value; callers OR an alpha byte into bits 24-31.
     */
    private static final int VEIL_TINT = 0x03110C;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        draw(graphics, deltaTracker);
    }

    /**
     * Second entry point for when the player has hidden the HUD; it draws only if that option is
     * on and the config allows showing through it.
     */
    public static void renderWithHiddenHud(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (Minecraft.getInstance().options.hideGui && GreatSageConfig.SHOW_WITH_HIDDEN_HUD.get()) {
            draw(graphics, deltaTracker);
        }
    }

    /**
     * Shared frame routine for both entry points. It returns early when the overlay is disabled,
     * when there is no announcement, when the fade envelope is zero, or when the active page is
     * empty.
     */
    private static void draw(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (!GreatSageConfig.ENABLE_OVERLAY.get()) {
            return;
        }
        // update() runs before current() and elapsedMs() so that both read the state advanced for
        // this frame.
        AnnouncementManager.update();
        Announcement announcement = AnnouncementManager.current();
        if (announcement == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LightFx.ensureTextures();

        float time = (float) AnnouncementManager.elapsedMs();
        float duration = announcement.durationMs();
        float fadeIn = Mth.clamp(time / FADE_IN_MS, 0f, 1f);
        float fadeOut = Mth.clamp((duration - time) / FADE_OUT_MS, 0f, 1f);
        // global multiplies every alpha below; at or below zero nothing would show, so the frame
        // is skipped.
        float global = Math.min(fadeIn, fadeOut);
        if (global <= 0f) {
            return;
        }

        // Compact mode is chosen only for plain skill announcements; a ceremony or an evolution
        // always takes the full-screen path.
        if (GreatSageConfig.compact(announcement.topTier())
                && announcement.ceremony() == null && announcement.evolution() == null) {
            CompactAnnouncement.draw(graphics, announcement, time, duration);
            return;
        }

        Font font = minecraft.font;
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        float centerX = screenWidth / 2f;

        // Only lines whose page matches the page of the latest line to start typing are drawn.
        // visibleIndex is filled in step with visible.
        int[] pages = paginate(announcement.lines(), screenHeight);
        int activePage = currentPage(announcement.lines(), pages, time);
        List<Announcement.Line> visible = new ArrayList<>();
        List<Integer> visibleIndex = new ArrayList<>();
        for (int i = 0; i < announcement.lines().size(); i++) {
            if (pages[i] == activePage) {
                visible.add(announcement.lines().get(i));
                visibleIndex.add(i);
            }
        }
        if (visible.isEmpty()) {
            return;
        }

        // offsets has one more entry than visible, and its last entry is the total block height.
        // The block is centred vertically, so centerY works out to exactly screenHeight / 2.
        float[] offsets = layout(visible);
        float totalHeight = offsets[visible.size()];
        float startY = screenHeight / 2f - totalHeight / 2f;
        float centerY = startY + totalHeight / 2f;

        CeremonyType ceremony = announcement.ceremony();
        int accent = ceremony != null ? CeremonyFx.accent(ceremony)
                : announcement.evolution() != null ? EvolutionFx.GOLD : tierColor(announcement.topTier());
        // The core is at least 72 px and grows with 0.62 of the widest scaled line or 0.85 of the
        // block height. It is clamped to 0.44 of the smaller screen side, e.g. 105.6 px on a 240
        // px tall screen.
        float coreSize = Mth.clamp(Math.max(Math.max(72f, widestLine(font, visible) * 0.62f),
                totalHeight * 0.85f), 72f, Math.min(screenWidth, screenHeight) * 0.44f);

        float voice = AnnouncementManager.amplitude();
        float build = Mth.clamp(time / BUILD_MS, 0f, 1f);

        // Ceremonies can scale the veil's darkness; any other announcement uses a factor of 1.
        float darken = ceremony == null ? 1f : CeremonyFx.darkenScale(ceremony);
        drawVeil(graphics, screenWidth, screenHeight, global, darken);

        // Submits the batched veil fills under the current blend state before additive mode
        // starts.
        graphics.flush();
        LightFx.beginAdditive();

        float shake = 0f;
        Announcement.Evolution evolution = announcement.evolution();
        // Evolutions without a ceremony replace the ceremony effects and the core with
        // EvolutionFx, which returns a shake offset. In every other case shake stays 0.
        if (evolution != null && ceremony == null) {
            shake = EvolutionFx.render(graphics, screenWidth, screenHeight, time,
                    announcement.answerAtMs(), climaxAtMs(announcement), global, voice);
        } else {
            if (ceremony != null) {
                CeremonyFx.draw(graphics, ceremony, screenWidth, screenHeight, time, global);
            }
            SageCore.render(graphics, centerX, centerY, coreSize, time, build, global, accent, voice);
        }

        drawBloom(graphics, font, visible, offsets, centerX, startY, time, global);
        LightFx.endAdditive(graphics);

        // solo selects SLAM_SOLO_SCALE in drawLine for announcements with at most one skill.
        boolean solo = announcement.skillCount() <= 1;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The evolution shake is applied to the whole text block, with the vertical offset at 55%
        // of the horizontal one.
        if (Math.abs(shake) > 0.05f) {
            pose.translate(shake, shake * 0.55f, 0f);
        }
        // The reveal shake is stacked on top of the evolution shake inside the same pushed pose,
        // so popPose undoes both.
        applyShake(pose, visible, time);
        for (int i = 0; i < visible.size(); i++) {
            Announcement.Line line = visible.get(i);
            float y = startY + offsets[i] + heightOf(line) / 2f;
            drawLine(graphics, font, line, centerX, y, time, global, accent, solo);
        }
        pose.popPose();

        Subtitles.render(graphics, announcement, time, global);

        // Flushes the text and subtitles before the second additive pass.
        graphics.flush();
        LightFx.beginAdditive();
        drawShockwaves(graphics, visible, centerX, centerY, time, global, accent);
        drawTypeSparks(graphics, font, visible, offsets, centerX, startY, time, global);
        LightFx.endAdditive(graphics);

        // Blend is turned off last, after both additive passes have ended.
        RenderSystem.disableBlend();
    }

    /**
     * Fills the screen once at up to 86% opacity, then darkens the edges with seven nested frames.
     * Each frame adds alpha 0.05 times strength times global, so overlapping frames make the
     * border darkest. Config strength times the ceremony factor is capped at 1.
     */
    private static void drawVeil(GuiGraphics graphics, int screenWidth, int screenHeight, float global, float darken) {
        float strength = Math.min(1f, GreatSageConfig.DARKEN_STRENGTH.get().floatValue() * darken);
        int base = alpha(strength * global * 0.86f);
        if (base > 0) {
            graphics.fill(0, 0, screenWidth, screenHeight, (base << 24) | VEIL_TINT);
        }
        int steps = 7;
        // Each frame is screen/14 wide, e.g. 22 px on a 320 px screen, and never narrower than 1
        // px.
        int stripX = Math.max(1, screenWidth / (steps * 2));
        int stripY = Math.max(1, screenHeight / (steps * 2));
        int edge = alpha(strength * global * 0.05f);
        if (edge <= 0) {
            return;
        }
        for (int i = 0; i < steps; i++) {
            int left = i * stripX;
            int top = i * stripY;
            int color = (edge << 24) | VEIL_TINT;
            // Left and right strips span the full remaining height; the top and bottom strips sit
            // between them so corners are not filled twice in one frame.
            graphics.fill(left, top, left + stripX, screenHeight - top, color);
            graphics.fill(screenWidth - left - stripX, top, screenWidth - left, screenHeight - top, color);
            graphics.fill(left + stripX, top, screenWidth - left - stripX, top + stripY, color);
            graphics.fill(left + stripX, screenHeight - top - stripY, screenWidth - left - stripX, screenHeight - top, color);
        }
    }

    /**
     * Adds a soft glow behind each line that has begun typing. Its strength follows typeProgress,
     * and it is 80 px wider and 18 px taller than the line.
     */
    private static void drawBloom(GuiGraphics graphics, Font font, List<Announcement.Line> visible,
                                  float[] offsets, float centerX, float startY, float time, float global) {
        for (int i = 0; i < visible.size(); i++) {
            Announcement.Line line = visible.get(i);
            float p = typeProgress(line, time);
            if (p <= 0f) {
                continue;
            }
            float y = startY + offsets[i] + heightOf(line) / 2f;
            float scale = line.type() == Announcement.LineType.CEREMONY ? CEREMONY_SCALE : 1f;
            float width = font.width(line.text()) * scale + 80f;
            LightFx.glow(graphics, centerX, y, width, heightOf(line) + 18f, 0xDFFCEC, global * p * 0.2f);
        }
    }

    /**
     * Picks one of three styles by line type: tier lines are typed letter by letter, RACE_FROM
     * lines fade out with a gold strike line, and all others slam in from a large scale with a
     * squash punch and a colour-split ghost.
     */
    private static void drawLine(GuiGraphics graphics, Font font, Announcement.Line line, float centerX, float centerY,
                                 float time, float global, int accent, boolean solo) {
        float progress = typeProgress(line, time);
        if (progress <= 0f) {
            return;
        }

        boolean ceremony = line.type() == Announcement.LineType.CEREMONY;
        boolean tier = line.type() == Announcement.LineType.TIER;
        // Tier and ceremony text is upper-cased with the root locale and gets 1.6 px letter
        // spacing.
        String text = tier || ceremony ? line.text().getString().toUpperCase(Locale.ROOT) : line.text().getString();
        int color = tier ? tierColor(line.tier()) : ceremony ? accent : 0xDFFCEC;
        float spacing = tier || ceremony ? 1.6f : 0f;

        if (tier) {
            drawTyped(graphics, font, line, text, color, 1f, spacing, centerX, centerY, time, global);
            return;
        }
        if (line.type() == Announcement.LineType.RACE_FROM) {
            // The old race name stays until 900 ms after its reveal and then fades over 700 ms; at
            // 1250 ms, dissolve is 0.5.
            float dissolve = 1f - Mth.clamp((time - line.revealAtMs() - 900f) / 700f, 0f, 1f);
            int alpha = alpha(progress * global * dissolve * 0.75f);
            if (alpha >= 8) {
                float halfWidth = font.width(text) / 2f;
                graphics.drawString(font, text, Math.round(centerX - halfWidth), Math.round(centerY - font.lineHeight / 2f),
                        (alpha << 24) | 0x9FB3A8, true);
                graphics.fill(Math.round(centerX - halfWidth), Math.round(centerY), Math.round(centerX + halfWidth),
                        Math.round(centerY) + 1, (alpha << 24) | EvolutionFx.GOLD);
            }
            return;
        }

        // ANALYSED lines share the RACE_TO size and solo slam.
        boolean raceTo = line.type() == Announcement.LineType.RACE_TO
                || line.type() == Announcement.LineType.ANALYSED;
        float baseScale = raceTo ? RACE_SCALE : ceremony ? CEREMONY_SCALE : 1f;
        float slam = solo || raceTo ? SLAM_SOLO_SCALE : SLAM_GROUP_SCALE;
        float eased = easeOutExpo(progress);
        // Scale eases from slam to 1x: with progress 0.1, easeOutExpo gives 0.5, so a solo line is
        // at 4 + (1-4)*0.5 = 2.5x its base scale.
        float scale = baseScale * (slam + (1f - slam) * eased);
        float since = time - line.revealAtMs();
        // At reveal the text is stretched 13% wide and squashed 13% short; the effect decays by e
        // every 105 ms.
        float punch = since >= 0f ? (float) Math.exp(-since / 105.0) * 0.13f : 0f;
        float alphaF = Mth.clamp(progress * 1.6f, 0f, 1f) * global;

        int alpha = alpha(alphaF);
        // Below alpha 8 of 255, nothing is drawn.
        if (alpha < 8) {
            return;
        }

        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(centerX, centerY, 0f);
        pose.scale(scale * (1f + punch), scale * (1f - punch), 1f);
        float halfWidth = font.width(text) / 2f;
        float textY = -font.lineHeight / 2f;

        // While the ease is under about 0.92, cyan and red copies are drawn up to 6 px either side
        // before the main text.
        float skew = (1f - eased) * 6f;
        if (skew >= 0.5f) {
            int ghost = alpha(progress * global * 0.5f);
            graphics.drawString(font, text, Math.round(-halfWidth - skew), Math.round(textY), (ghost << 24) | 0x66E0FF, false);
            graphics.drawString(font, text, Math.round(-halfWidth + skew), Math.round(textY), (ghost << 24) | 0xFF5E7A, false);
        }
        graphics.drawString(font, text, Math.round(-halfWidth), Math.round(textY), (alpha << 24) | color, true);
        pose.popPose();
    }

    /**
     * Draws the text one character at a time. Each character fades in over CHAR_FADE_MS starting
     * at its charTime, and drops 2.5 px into place.
     */
    private static void drawTyped(GuiGraphics graphics, Font font, Announcement.Line line, String text,
                                  int color, float scale, float spacing, float centerX, float centerY,
                                  float time, float global) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(centerX, centerY, 0f);
        pose.scale(scale, scale, 1f);
        // The line is centred using its spaced width, so the cursor starts at minus half of it.
        float cursor = -spacedWidth(font, text, spacing) / 2f;
        float baseY = -font.lineHeight / 2f;
        for (int i = 0; i < text.length(); i++) {
            String letter = String.valueOf(text.charAt(i));
            float since = time - charTime(line, i, text.length());
            if (since >= 0f) {
                float prog = Mth.clamp(since / CHAR_FADE_MS, 0f, 1f);
                int alpha = alpha(prog * global);
                if (alpha >= 8) {
                    pose.pushPose();
                    pose.translate(cursor, baseY + (1f - prog) * -2.5f, 0f);
                    graphics.drawString(font, letter, 0, 0, (alpha << 24) | color, true);
                    pose.popPose();
                }
            }
            // The cursor advances for every character, including ones not yet shown, so letters
            // keep their final positions while typing.
            cursor += font.width(letter) + spacing;
        }
        pose.popPose();
    }

    /**
     * Shakes from the most recent non-tier line whose reveal time has passed. Amplitude 4.2 px
     * decays by e every 90 ms and stops below 0.05, about 400 ms after the reveal.
     */
    private static void applyShake(PoseStack pose, List<Announcement.Line> visible, float time) {
        float latest = -1f;
        for (Announcement.Line line : visible) {
            if (line.type() != Announcement.LineType.TIER && line.revealAtMs() <= time && line.revealAtMs() > latest) {
                latest = line.revealAtMs();
            }
        }
        if (latest < 0f) {
            return;
        }
        float since = time - latest;
        float amount = 4.2f * (float) Math.exp(-since / 90.0);
        if (amount < 0.05f) {
            return;
        }
        pose.translate(amount * Mth.sin(since / 15f), amount * 0.55f * Mth.cos(since / 12f), 0f);
    }

    /**
     * For 520 ms after each non-tier reveal, an accent ring expands from radius 30 to about 270
     * and a white beam three times the radius fades out.
     */
    private static void drawShockwaves(GuiGraphics graphics, List<Announcement.Line> visible, float centerX,
                                       float centerY, float time, float global, int accent) {
        for (Announcement.Line line : visible) {
            if (line.type() == Announcement.LineType.TIER) {
                continue;
            }
            float since = time - line.revealAtMs();
            if (since < 0f || since > 520f) {
                continue;
            }
            float p = since / 520f;
            float radius = 30f + easeOutExpo(p) * 240f;
            float fade = (1f - p) * global;
            LightFx.ring(graphics, centerX, centerY, radius, radius * 0.55f, accent, fade * 0.45f);
            LightFx.beam(graphics, centerX, centerY, radius * 3.2f, 26f * (1f - p), 0f, 0xFFFFFF, fade * 0.3f);
        }
    }

    /**
     * Only tier lines get sparks: a white glow at each letter for 200 ms after that letter's
     * charTime, shrinking from 19 px to 6 px.
     */
    private static void drawTypeSparks(GuiGraphics graphics, Font font, List<Announcement.Line> visible,
                                       float[] offsets, float centerX, float startY, float time, float global) {
        for (int index = 0; index < visible.size(); index++) {
            Announcement.Line line = visible.get(index);
            if (line.type() != Announcement.LineType.TIER || typeProgress(line, time) <= 0f) {
                continue;
            }
            boolean ceremony = line.type() == Announcement.LineType.CEREMONY;
            boolean tier = line.type() == Announcement.LineType.TIER;
            String text = tier || ceremony ? line.text().getString().toUpperCase(Locale.ROOT)
                    : line.text().getString();
            float scale = ceremony ? CEREMONY_SCALE : 1f;
            float spacing = tier || ceremony ? 1.6f : 0f;
            float y = startY + offsets[index] + heightOf(line) / 2f;
            // Starts from the same centred, spaced position as drawTyped so each spark sits on its
            // letter.
            float cursor = centerX - spacedWidth(font, text, spacing) * scale / 2f;
            for (int i = 0; i < text.length(); i++) {
                float advance = font.width(String.valueOf(text.charAt(i))) * scale;
                float since = time - charTime(line, i, text.length());
                if (since >= 0f && since < 200f) {
                    float fade = 1f - since / 200f;
                    LightFx.glow(graphics, cursor + advance / 2f, y, 6f + fade * 13f, 0xFFFFFF, global * fade * 0.6f);
                }
                cursor += advance + spacing * scale;
            }
        }
    }

    /**
     * Example: revealAtMs 1000 gives 0 before 580, 0.5 at 790 and 1 from 1000 on.
     */
    private static float typeProgress(Announcement.Line line, float time) {
        return Mth.clamp((time - (line.revealAtMs() - TYPE_MS)) / TYPE_MS, 0f, 1f);
    }

    /**
     * Characters are spaced evenly across TYPE_MS and the last lands on revealAtMs. With 4
     * letters, index 0 appears at reveal-315 and index 3 at reveal; a single character appears at
     * reveal.
     */
    private static float charTime(Announcement.Line line, int index, int length) {
        float share = length <= 1 ? 1f : (index + 1f) / length;
        return line.revealAtMs() - TYPE_MS + TYPE_MS * share;
    }

    /**
     * Assigns each line a page so that a page's height, including group spacing, stays within 52%
     * of the screen height (at least 60 px). On a 240 px screen the budget is 124.8.
     */
    private static int[] paginate(List<Announcement.Line> lines, int screenHeight) {
        float budget = Math.max(60f, screenHeight * 0.52f);
        int[] pages = new int[lines.size()];
        int page = 0;
        float used = 0f;
        for (int i = 0; i < lines.size(); i++) {
            float height = heightOf(lines.get(i)) + (i > 0 && lines.get(i).type() != Announcement.LineType.SKILL ? GROUP_SPACING : 0);
            // A non-skill header that would fit alone, but not together with the line after it, is
            // moved to the next page so it is not left at a page's bottom.
            boolean orphanHeader = lines.get(i).type() != Announcement.LineType.SKILL
                    && i + 1 < lines.size()
                    && used + height + heightOf(lines.get(i + 1)) > budget;
            // The first line on a page never breaks, even if it alone exceeds the budget, so
            // paging always moves forward.
            if (used > 0f && (used + height > budget || orphanHeader)) {
                page++;
                used = 0f;
            }
            pages[i] = page;
            used += height;
        }
        return pages;
    }

    /**
     * Returns the page of the last line whose typing has started, in list order, and page 0 before
     * any has started. The display therefore turns pages as reveals progress.
     */
    private static int currentPage(List<Announcement.Line> lines, int[] pages, float time) {
        int page = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (typeProgress(lines.get(i), time) > 0f) {
                page = pages[i];
            }
        }
        return page;
    }

    /**
     * Example: TIER, SKILL, SKILL, TIER gives offsets 0, 14, 30, 55 and total 71. GROUP_SPACING is
     * added before every non-skill line except the first.
     */
    private static float[] layout(List<Announcement.Line> lines) {
        float[] offsets = new float[lines.size() + 1];
        float cursor = 0f;
        for (int i = 0; i < lines.size(); i++) {
            Announcement.Line line = lines.get(i);
            if (i > 0 && line.type() != Announcement.LineType.SKILL) {
                cursor += GROUP_SPACING;
            }
            offsets[i] = cursor;
            cursor += heightOf(line);
        }
        offsets[lines.size()] = cursor;
        return offsets;
    }

    /**
     * Exhaustive switch over LineType, so a new line type will not compile until it has a height
     * here.
     */
    private static int heightOf(Announcement.Line line) {
        return switch (line.type()) {
            case SKILL -> SKILL_LINE_HEIGHT;
            case TIER -> TIER_LINE_HEIGHT;
            case CEREMONY -> CEREMONY_LINE_HEIGHT;
            case RACE_FROM -> 20;
            case RACE_TO, ANALYSED -> 44;
        };
    }

    /**
     * The evolution climax is the first RACE_TO reveal; without one, it is 3600 ms after
     * answerAtMs.
     */
    private static float climaxAtMs(Announcement announcement) {
        for (Announcement.Line line : announcement.lines()) {
            if (line.type() == Announcement.LineType.RACE_TO) {
                return line.revealAtMs();
            }
        }
        return announcement.answerAtMs() + 3600f;
    }

    /**
     * Measures each line at the scale drawLine finally settles on, so ceremony and race lines
     * count wider.
     */
    private static float widestLine(Font font, List<Announcement.Line> visible) {
        float widest = 0f;
        for (Announcement.Line line : visible) {
            float width = font.width(line.text());
            if (line.type() == Announcement.LineType.CEREMONY) {
                width *= CEREMONY_SCALE;
            } else if (line.type() == Announcement.LineType.RACE_TO
                    || line.type() == Announcement.LineType.ANALYSED) {
                width *= RACE_SCALE;
            }
            widest = Math.max(widest, width);
        }
        return widest;
    }

    /**
     * Sums character widths with spacing only between characters: widths 6 and 6 at spacing 1.6
     * give 13.6. Empty text gives 0.
     */
    private static float spacedWidth(Font font, String text, float spacing) {
        if (text.isEmpty()) {
            return 0f;
        }
        float width = -spacing;
        for (int i = 0; i < text.length(); i++) {
            width += font.width(String.valueOf(text.charAt(i))) + spacing;
        }
        return width;
    }

    /**
     * Rises fast and then flattens: t = 0.5 gives 0.96875, and at 1 the result is exactly 1.
     */
    private static float easeOutExpo(float t) {
        return t >= 1f ? 1f : 1f - (float) Math.pow(2.0, -10.0 * t);
    }

    /**
     * Converts 0 to 1 into a clamped alpha byte; 0.5 rounds to 128.
     */
    private static int alpha(float value) {
        return Mth.clamp(Math.round(value * 255f), 0, 255);
    }

    /**
     * A null or unlisted tier falls back to the same pale colour used for plain skill text.
     */
    static int tierColor(String tier) {
        return switch (tier == null ? "" : tier) {
            case "common" -> 0xD7DEE8;
            case "unique" -> 0xFFB347;
            case "extra" -> 0xFFE58A;
            case "intrinsic" -> 0x9BF0A8;
            case "resistance" -> 0x8FDBFF;
            case "ultimate" -> 0xFF6A4A;
            default -> 0xDFFCEC;
        };
    }
}
