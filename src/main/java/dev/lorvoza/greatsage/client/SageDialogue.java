package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageSounds;
import dev.lorvoza.greatsage.SoundManifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The Great Sage's speech: a queue of voice clips played through the UI sound channel, and a
 * subtitle bubble that types the message out while he speaks and lingers briefly afterwards.
 */
public final class SageDialogue {
    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private SageDialogue() {}

    // ----- Speech queue ---------------------------------------------------
    // A message is spoken as a chime, a tier marker, then a line that rotates across its n variants
    // (so repeats don't sound identical). The typewriter runs for the whole queue; each clip starts
    // when its turn comes.

    private static final float FADE_MS = 220f;
    private static final float LINGER_MS = 1500f;
    private static final int WIDTH = 150;
    private static final int PADDING = 6;
    private static final float SCALE = 0.8f;

    private static List<String> queue = List.of();
    /** Ms offset (from the speech start) at which each queue entry begins playing. */
    private static float[] starts = new float[0];
    /** Next queue entry to fire. */
    private static int played;
    /** The clips currently playing, so {@link #silence} can stop them mid-sentence. */
    private static final List<SimpleSoundInstance> PLAYING = new ArrayList<>();
    private static long startedAt;
    private static float totalMs;
    private static String textKey = "";
    /** At most one message waiting behind the current utterance — coalesced, not queued. */
    private static String queued = "";

    /** Queue a message behind whatever is being spoken. Never cuts off the Sage mid-sentence;
     *  if an earlier message is already waiting, it is replaced rather than spoken one-by-one later. */
    static void queue(String key) {
        if (active()) {
            queued = key;
        } else {
            say(key);
        }
    }
    // Tier marker clip spoken after the chime and before the line itself, per message key.
    private static final Map<String, String> MARKER = Map.ofEntries(
        Map.entry("voice.kaiseki_chuudan", "voice.koku"),
        Map.entry("voice.mishutoku", "voice.hi"),
        Map.entry("voice.kaiseki_kantei", "voice.ryo"),
        Map.entry("voice.kaiseki_shuuryou", "voice.ryo"),
        Map.entry("voice.taishou_kakunin", "voice.koku"),
        Map.entry("voice.taishou_kanryou", "voice.koku"),
        Map.entry("voice.seizon_kakuritsu", "voice.koku"),
        Map.entry("voice.kaiseki_shippai", "voice.hi"),
        Map.entry("voice.dankai_joushou", "voice.koku"),
        Map.entry("voice.gakushuu_kanryou", "voice.koku"),
        Map.entry("voice.kaihou", "voice.ryo"),
        Map.entry("voice.heiretsu_jougen", "voice.hi"),
        Map.entry("voice.jiki_shousou", "voice.hi"),
        Map.entry("voice.gakushuu_mode", "voice.ryo"),
        Map.entry("voice.kansoku_ichiran", "voice.ryo"),
        Map.entry("voice.settei", "voice.ryo"),
        Map.entry("voice.gakushuu_kakunin", "voice.kai"),
        Map.entry("voice.pointo_fusoku", "voice.hi"),
        Map.entry("voice.dankai_fusoku", "voice.hi"),
        Map.entry("voice.zentei_fusoku", "voice.hi"),
        Map.entry("voice.maso_fusoku", "voice.hi"),
        Map.entry("voice.hoyuu_nashi", "voice.hi"),
        Map.entry("voice.ichijiteki", "voice.hi"),
        Map.entry("voice.kinshi", "voice.hi"),
        Map.entry("voice.shutoku_zumi", "voice.ze")
    );
    private static String lastKey = "";
    private static long lastAt;
    // Last-played variant per key, so if the per-utterance pick would hit the one that just played,
    // we advance to the next instead: never the same variant two in a row.
    private static final Map<String, Integer> LAST_VARIANT = new HashMap<>();
    /** Real text to type instead of looking the key up. */
    private static @Nullable Component override;
    /** Volume scale of the chime before a message, relative to the voice volume. */
    private static final float CHIME_VOLUME = 0.35f;

    /** Speak a message with the repeat guard on. */
    static void say(String key) { say(key, true); }

    /** Speak a message. {@code guarded} drops a repeat of the same key within the configured
     *  repeat-guard window. */
    static void say(String key, boolean guarded) {
        long now = Util.getMillis();
        int guard = GreatSageConfig.REPEAT_GUARD_MS.get();
        // A guard of zero or less turns the check off. A dropped repeat leaves lastKey and lastAt
        // alone, so the window runs from the last message actually spoken.
        if (guarded && guard > 0 && key.equals(lastKey) && now - lastAt < guard) {
            return;
        }
        lastKey = key;
        lastAt = now;
        override = null;
        List<String> parts = new ArrayList<>();
        // Every message is prefaced by a soft chime cuing that he is about to speak.
        String chime = GreatSageConfig.CHIME_CLIP.get().trim();
        if (!chime.isEmpty() && SoundManifest.has(chime)) {
            play(chime, CHIME_VOLUME);
        }
        String marker = MARKER.get(key);
        if (marker != null && SoundManifest.has(marker)) {
            parts.add(marker);
        }
        parts.add(variant(key));
        speak(parts, key);
    }

    /**
     * A key with numbered siblings ({@code key_2}, {@code key_3}, ...) rotates: each play picks a
     * variant from the current time, skipping ahead if it would repeat the previous pick.
     */
    private static String variant(String key) {
        int n = 1;
        // Counts consecutive siblings from key_2 up and stops at the first missing number, so
        // key_4 is never used when key_3 is absent.
        while (SoundManifest.has(key + "_" + (n + 1))) {
            n++;
        }
        if (n == 1) {
            return key;
        }
        Integer last = LAST_VARIANT.get(key);
        // Picks from the clock: with 3 variants and a time of 10001 ms, the pick is 2, which gives
        // key_3. If the last pick was also 2, it advances to 0, the bare key.
        int pick = (int) (Util.getMillis() % n);
        if (last != null && pick == last) {
            pick = (pick + 1) % n;
        }
        LAST_VARIANT.put(key, pick);
        // Pick 0 is the bare key; pick k is the key with suffix k + 1.
        return pick == 0 ? key : key + "_" + (pick + 1);
    }

    /**
     * Speak the given clips with a custom subtitle. The subtitle is what gets typed out instead
     * of a translated key; it is kept until the next {@link #say} or {@link #clear}.
     */
    public static void reply(List<String> clips, Component subtitle) {
        override = subtitle;
        // With no clips, textKey falls back to a non-empty key so active() still shows the
        // subtitle. Unlike say, this leaves the repeat guard untouched.
        speak(clips, clips.isEmpty() ? "voice.koku" : clips.get(clips.size() - 1));
    }

    /** Queue an ordered list of clips and start timing them. {@code key} is the subtitle lookup. */
    private static void speak(List<String> parts, String key) {
        // Must run before the queue is replaced, because silence() marks the old queue as fully
        // played. played is reset to 0 below.
        silence();
        queue = List.copyOf(parts);
        starts = new float[queue.size()];
        float cursor = 0f;
        for (int i = 0; i < queue.size(); i++) {
            starts[i] = cursor;
            // Each clip gets at least 300 ms plus a 40 ms gap. For clips of 800 and 200 ms, the
            // starts are 0 and 840, the cursor ends at 1180, and totalMs is raised to 1200.
            cursor += Math.max(300, SoundManifest.durationMs(queue.get(i))) + 40f;
        }
        totalMs = Math.max(1200f, cursor);
        startedAt = Util.getMillis();
        played = 0;
        textKey = key;
        // Fires the clip at offset 0 in this same frame rather than on the next render.
        update();
    }

    /** Start audio clips whose offset (from the start) has passed. Run every frame. */
    static void update() {
        // After every clip has fired, waits for the linger to end, because active() covers totalMs
        // + LINGER_MS.
        if (played >= queue.size()) {
            // Once the bubble is done, whatever arrived mid-utterance speaks now.
            if (!queued.isEmpty() && !active()) {
                String next = queued;
                // Cleared before say so that say's own update() sees an empty slot. A queued
                // repeat of the last key can still be dropped by the guard.
                queued = "";
                say(next);
            }
            return;
        }
        float elapsed = Util.getMillis() - startedAt;
        while (played < queue.size() && elapsed >= starts[played]) {
            speakPart(queue.get(played));
            played++;
        }
    }

    /** Stop speaking and drop the speech bubble and any waiting message. */
    public static void clear() {
        silence();
        queue = List.of();
        played = 0;
        textKey = "";
        queued = "";
        override = null;
    }

    /** Stop every clip in flight. Used when a new utterance begins. */
    public static void silence() {
        Minecraft mc = Minecraft.getInstance();
        for (SimpleSoundInstance inst : PLAYING) {
            mc.getSoundManager().stop(inst);
        }
        PLAYING.clear();
        // Keeps update() from firing the rest of a stopped utterance.
        played = queue.size();
    }

    private static void speakPart(String key) {
        SoundEvent event = GreatSageSounds.get(key);
        float volume = GreatSageConfig.VOLUME.get().floatValue();
        // A missing event or a volume of zero plays nothing, and nothing is tracked.
        if (event == null || volume <= 0f) {
            return;
        }
        SimpleSoundInstance inst = SimpleSoundInstance.forUI(event, 1f, volume);
        PLAYING.add(inst);
        Minecraft.getInstance().getSoundManager().play(inst);
    }

    /** Play a clip at a fraction of the voice volume. */
    public static void play(String key, float attenuation) {
        SoundEvent event = GreatSageSounds.get(key);
        float volume = GreatSageConfig.VOLUME.get().floatValue() * attenuation;
        if (event == null || volume <= 0f) {
            return;
        }
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, 1f, volume));
    }

    /** Play a clip at the voice volume, UI-positioned. */
    public static void play(String key) {
        SoundEvent event = GreatSageSounds.get(key);
        float volume = GreatSageConfig.VOLUME.get().floatValue();
        if (event == null || volume <= 0f) {
            return;
        }
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, 1f, volume));
    }

    // ----- Floating text bubble ------------------------------------------

    /** Whether the bubble has anything to show. */
    static boolean active() {
        return !textKey.isEmpty() && Util.getMillis() - startedAt < totalMs + LINGER_MS;
    }

    static void render(GuiGraphics g, float left, float top, float opacity) {
        update(); // pick up clips as the typewriter reveals them
        if (!active()) {
            return;
        }
        // "voice.foo" becomes "greatsage.voice.foo". replace removes every "voice." in the key,
        // not just the prefix.
        String key = "greatsage.voice." + textKey.replace("voice.", "");
        // A key without a subtitle just doesn't type one — the audio carries it, and an empty
        // bubble with a border around nothing would be worse than no bubble.
        if (override == null) {
            if (!I18n.exists(key)) {
                return;
            }
            // No format arguments are passed here, so a line with "%" uses its ".plain" sibling,
            // or shows no bubble if that sibling is missing.
            if (I18n.get(key).contains("%")) {
                String plain = key + ".plain";
                if (!I18n.exists(plain)) {
                    return;
                }
                key = plain;
            }
        }
        float elapsed = Util.getMillis() - startedAt;
        // Fades in over 220 ms and out over 440 ms, reaching 0 at totalMs + 1500. With totalMs
        // 1200 at elapsed 2480, the fade-out factor is (2700 - 2480) / 440 = 0.5.
        float fade = Math.min(clamp01(elapsed / FADE_MS), clamp01((totalMs + LINGER_MS - elapsed) / (FADE_MS * 2f)));
        int alpha = Mth.clamp(Math.round(fade * opacity * 255f), 0, 255);
        // Nearly invisible frames are skipped entirely.
        if (alpha < 8) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        String full = override != null ? override.getString() : I18n.get(key);
        if (full.isEmpty()) {
            return;
        }
        // Typewriter reveal: walk the text out as the voice plays.
        int chars = Mth.clamp(Math.round(full.length() * (elapsed / totalMs)), 1, full.length());
        String visible = full.substring(0, chars);

        List<FormattedCharSequence> lines = font.split(Component.literal(visible), WIDTH);
        int lineH = font.lineHeight + 2;
        // At least one line tall even when the split returns nothing.
        int bh = Math.max(lineH, lines.size() * lineH) + PADDING * 2;
        int maxW = 0;
        for (FormattedCharSequence line : lines) {
            maxW = Math.max(maxW, font.width(line));
        }
        int bw = Math.max(70, maxW) + PADDING * 2;

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(left, top, 0f);
        pose.scale(SCALE, SCALE, 1f);
        // Alpha is at most 255, so the shift fills only the top byte over the RGB.
        g.fill(0, 0, bw, bh, (Math.round(alpha * 0.72f) << 24) | 0x04140e);
        int edge = (Math.round(alpha * 0.55f) << 24) | 0x8fe9c0;
        g.fill(0, 0, bw, 1, edge);
        g.fill(0, bh - 1, bw, bh, edge);
        g.fill(0, 0, 1, bh, edge);
        g.fill(bw - 1, 0, bw, bh, edge);
        // Small arrow above the bubble's left side.
        for (int i = 0; i < 3; i++) {
            // Three rows, 6, 4 and 2 pixels wide, each one pixel lower and inset by one.
            g.fill(10 + i, -3 + i, 10 + i + 2 * (3 - i), -2 + i, edge);
        }
        int textAlpha = Math.round(alpha * 0.94f);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), PADDING, PADDING + i * lineH, (textAlpha << 24) | 0xdffcec, false);
        }
        pose.popPose();
    }

    private static float clamp01(float v) {
        return Mth.clamp(v, 0f, 1f);
    }
}
