/*
 * Draws the subtitle for whichever announcement voice clip covers the given time. It splits
 * ceremony clips into consecutive lang-key segments and times them, while evolution steps and the
 * analysis clip each show one text for their whole clip. Segment cut points come from boundaries,
 * which cuts at the midpoints of the longest quiet runs found by sampling the manifest amplitude
 * every 50 ms. When there are fewer quiet runs than cuts needed, it divides the runtime by text
 * length instead. Every path ends in paint, which fades the text in and out over its span and
 * draws it wrapped, scaled and centred above the bottom edge.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.SoundManifest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Subtitles for announcement voice clips.
 *
 * The segment texts come from lang keys (greatsage.subtitle.&lt;id&gt;.N).
 * They are spread across the clip by cutting at its longest quiet stretches;
 * when the clip has too few pauses the runtime is split by text length instead.
 */
final class Subtitles {

    /** Upper bound for the segment keys looked up per ceremony. */
    private static final int MAX_SEGMENTS = 12;
    /**
     * Length of the alpha ramp at both the start and the end of each segment's span.
     */
    private static final float FADE_MS = 180f;
    /** Distance of the subtitle block from the bottom of the screen. */
    private static final int BOTTOM_MARGIN = 46;
    private static final float SCALE = 0.85f;
    private static final float TEXT_OPACITY = 0.74f;
    private static final float BACKDROP_OPACITY = 0.26f;
    private static final int PADDING = 5;
    /**
     * Amplitude below which a 50 ms tick counts as quiet.
     */
    private static final float SILENCE_LEVEL = 0.12f;
    /**
     * Shortest quiet run kept as a pause: 4 ticks, which is 200 ms.
     */
    private static final int MIN_GAP_TICKS = 4;
    /**
     * RGB only; paint ORs the alpha into the top byte.
     */
    private static final int TEXT_COLOR = 0xBFD4C9;

    private Subtitles() {
    }

    /**
     * time is in milliseconds and is compared against clip durations and step offsets. global
     * multiplies the final alpha.
     */
    static void render(GuiGraphics graphics, Announcement announcement, float time, float global) {
        CeremonyType ceremony = announcement.ceremony();
        if (ceremony == null) {
            if (announcement.evolution() != null) {
                renderEvolution(graphics, announcement, time, global);
            } else if (announcement.analysis() != null) {
                renderClip(graphics, announcement, "voice.kaiseki_kanryou",
                    "greatsage.voice.kaiseki_kanryou", time, global);
            }
            return;
        }
        int spoken = SoundManifest.durationMs(ceremony.soundKey());
        if (spoken <= 0) {
            return;
        }
        List<String> segments = segments(ceremony);
        if (segments.isEmpty()) {
            return;
        }
        // bounds has one more entry than segments, and segment i covers [bounds[i], bounds[i+1]).
        // Once time reaches the clip length, no segment matches and nothing is drawn.
        float[] bounds = boundaries(ceremony, segments.size(), spoken);
        String current = null;
        float localTime = 0f;
        float span = 0f;
        for (int i = 0; i < segments.size(); i++) {
            if (time >= bounds[i] && time < bounds[i + 1]) {
                current = segments.get(i);
                localTime = time - bounds[i];
                span = bounds[i + 1] - bounds[i];
                break;
            }
        }
        if (current == null) {
            return;
        }
        paint(graphics, current, localTime, span, global);
    }

    private static void paint(GuiGraphics graphics, String current, float localTime, float span, float global) {
        // The smaller of the fade-in and fade-out ramps. With a 1000 ms span, localTime 90 gives
        // 0.5 and localTime 950 gives 50/180, about 0.28.
        float fade = Math.min(Mth.clamp(localTime / FADE_MS, 0f, 1f),
            Mth.clamp((span - localTime) / FADE_MS, 0f, 1f));
        int a = Mth.clamp(Math.round(fade * global * 255f), 0, 255);
        // Fades below this alpha are skipped rather than drawn almost invisibly.
        if (a < 8) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The wrap width is in unscaled font units so the scaled text fits. A screen 400 wide
        // gives min(300, 340) / 0.85, about 353.
        int wrapWidth = Math.round(Math.min(300, width - 60) / SCALE);
        List<FormattedCharSequence> wrapped = font.split(Component.literal(current), wrapWidth);
        int lineHeight = font.lineHeight + 1;
        int blockHeight = wrapped.size() * lineHeight;
        int widest = 0;
        for (FormattedCharSequence line : wrapped) {
            widest = Math.max(widest, font.width(line));
        }
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Centres on x and lifts the block so its scaled bottom sits BOTTOM_MARGIN above the
        // screen edge.
        pose.translate(width / 2f, height - BOTTOM_MARGIN - blockHeight * SCALE, 0f);
        pose.scale(SCALE, SCALE, 1f);
        // The backdrop is black with a reduced alpha in the top byte only. It is dropped when it
        // would be nearly transparent.
        int backdrop = Math.round(a * BACKDROP_OPACITY);
        if (backdrop >= 6) {
            graphics.fill(-widest / 2 - PADDING, -PADDING,
                widest / 2 + PADDING, blockHeight + PADDING - 1, backdrop << 24);
        }
        int textAlpha = Math.round(a * TEXT_OPACITY);
        if (textAlpha >= 8) {
            for (int i = 0; i < wrapped.size(); i++) {
                FormattedCharSequence line = wrapped.get(i);
                // Each line is centred on the block's x origin by shifting it left by half its own
                // width.
                graphics.drawString(font, line, -font.width(line) / 2, i * lineHeight,
                    (textAlpha << 24) | TEXT_COLOR, true);
            }
        }
        pose.popPose();
    }

    private static float[] boundaries(CeremonyType ceremony, int count, int spoken) {
        float[] bounds = new float[count + 1];
        bounds[0] = 0f;
        bounds[count] = spoken;
        if (count <= 1) {
            return bounds;
        }
        List<int[]> gaps = silentGaps(ceremony.soundKey());
        // count segments need count-1 interior cuts, so there must be at least that many gaps.
        if (gaps.size() >= count - 1) {
            // Longest gaps come first, and the chosen ones are re-sorted by start so the bounds
            // rise in time order.
            gaps.sort((a, b) -> Integer.compare(b[1] - b[0], a[1] - a[0]));
            List<int[]> chosen = new ArrayList<>(gaps.subList(0, count - 1));
            chosen.sort((a, b) -> Integer.compare(a[0], b[0]));
            for (int i = 0; i < chosen.size(); i++) {
                int[] gap = chosen.get(i);
                // The midpoint of the gap in ticks, times 50 ms. A gap {20, 30} puts the cut at
                // 1250 ms.
                bounds[i + 1] = (gap[0] + gap[1]) * 0.5f * 50f;
            }
            return bounds;
        }
        // Too few pauses for every cut: split the runtime by text length.
        return proportional(ceremony, count, spoken, bounds);
    }

    private static List<int[]> silentGaps(String soundKey) {
        List<int[]> gaps = new ArrayList<>();
        // The clip is sampled in 50 ms ticks, and the two ticks at each end are never examined.
        int length = SoundManifest.durationMs(soundKey) / 50;
        int start = -1;
        for (int tick = 2; tick < length - 2; tick++) {
            boolean quiet = SoundManifest.amplitudeAt(soundKey, tick) < SILENCE_LEVEL;
            // A quiet run is only recorded when a loud tick closes it, so one still open when the
            // loop ends is not kept.
            if (quiet && start < 0) {
                start = tick;
            } else if (!quiet && start >= 0) {
                if (tick - start >= MIN_GAP_TICKS) {
                    gaps.add(new int[] {start, tick});
                }
                start = -1;
            }
        }
        return gaps;
    }

    private static float[] proportional(CeremonyType ceremony, int count, int spoken, float[] bounds) {
        List<String> segments = segments(ceremony);
        int totalChars = 0;
        for (String segment : segments) {
            // Every segment counts as at least one character, so an empty text still gets a share
            // and the total is never zero.
            totalChars += Math.max(1, segment.length());
        }
        float cursor = 0f;
        for (int i = 0; i < count - 1; i++) {
            // The cursor accumulates each segment's share of the runtime. With 3000 ms and texts
            // of 10 and 20 characters, the single cut lands at 1000 ms.
            cursor += spoken * (Math.max(1, segments.get(i).length()) / (float) totalChars);
            bounds[i + 1] = cursor;
        }
        return bounds;
    }

    private static void renderEvolution(GuiGraphics graphics, Announcement announcement, float time, float global) {
        // The position in this array picks the lang key greatsage.subtitle.evolution.<index>.
        String[] keys = {"voice.koku", "voice.shinka_jouken", "voice.shounin", "voice.e_no_shinka"};
        for (int i = 0; i < keys.length; i++) {
            Announcement.Step step = stepOf(announcement, keys[i]);
            if (step == null) {
                continue;
            }
            int length = SoundManifest.durationMs(keys[i]);
            if (time >= step.atMs() && time < step.atMs() + length) {
                String key = "greatsage.subtitle.evolution." + i;
                if (I18n.exists(key)) {
                    paint(graphics, I18n.get(key), time - step.atMs(), length, global);
                }
                // Stops at the first step whose clip covers time, even when that step has no text.
                return;
            }
        }
    }

    private static void renderClip(GuiGraphics graphics, Announcement announcement,
            String soundKey, String textKey, float time, float global) {
        Announcement.Step step = stepOf(announcement, soundKey);
        if (step == null || !I18n.exists(textKey)) {
            return;
        }
        int length = SoundManifest.durationMs(soundKey);
        if (time >= step.atMs() && time < step.atMs() + length) {
            paint(graphics, I18n.get(textKey), time - step.atMs(), length, global);
        }
    }

    /**
     * Returns the first step with a matching sound key, or null when none matches.
     */
    static Announcement.Step stepOf(Announcement announcement, String soundKey) {
        for (Announcement.Step step : announcement.steps()) {
            if (step.soundKey().equals(soundKey)) {
                return step;
            }
        }
        return null;
    }

    private static List<String> segments(CeremonyType ceremony) {
        List<String> out = new ArrayList<>();
        // Lookup ends at the first missing index, so segment keys must run contiguously from 0. At
        // most MAX_SEGMENTS are read.
        for (int i = 0; i < MAX_SEGMENTS; i++) {
            String key = "greatsage.subtitle." + ceremony.id() + "." + i;
            if (!I18n.exists(key)) {
                break;
            }
            out.add(I18n.get(key));
        }
        return out;
    }
}
