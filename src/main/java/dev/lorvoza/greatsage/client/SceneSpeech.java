package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageSounds;
import dev.lorvoza.greatsage.SoundManifest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * Timed voice lines for the scene: plays each line's clip in sequence and
 * reports which line is current and how far through it the sequence is.
 *
 * <p>Line timing comes from the sound manifest; a clip with no known duration
 * is given a fixed fallback length, and a short gap follows every line.</p>
 */
final class SceneSpeech {

    /** A voice clip key and the text shown while it plays. */
    record Line(String clip, Component text) {}

    private final List<Line> lines = new ArrayList<>();
    private final List<Float> starts = new ArrayList<>();
    private final List<SimpleSoundInstance> playing = new ArrayList<>();
    private long startedAt;
    private int spoken;
    private float total;

    /** Replaces any current sequence and plays {@code next} in order. */
    void say(List<Line> next) {
        stop();
        lines.clear();
        starts.clear();
        float cursor = 0F;
        for (Line l : next) {
            lines.add(l);
            starts.add(cursor);
            int ms = SoundManifest.durationMs(l.clip());
            // Each slot is the clip length, or 2400 ms if unknown, plus a 400 ms gap. For example,
            // 1000 ms and an unknown clip start at 0 and 1400, with a total of 4200.
            cursor += (ms > 0 ? ms : FALLBACK_MS) + GAP_MS;
        }
        total = cursor;
        startedAt = Util.getMillis();
        spoken = 0;
    }

    /** Starts every clip whose start time has passed. */
    void tick() {
        float t = Util.getMillis() - startedAt;
        // A while loop, so several lines can start in one tick if the frames lagged behind.
        while (spoken < lines.size() && t >= starts.get(spoken)) {
            play(lines.get(spoken).clip());
            spoken++;
        }
    }

    /** The line currently on, or null once the sequence is over. */
    Component current() {
        int i = index();
        return i < 0 ? null : lines.get(i).text();
    }

    /** 0..1 through the current line's slot - never a divide by zero. */
    float phase() {
        int i = index();
        if (i < 0) return 0F;
        float t = Util.getMillis() - startedAt - starts.get(i);
        // The slot includes the trailing gap, so phase reaches 1 only at the next line's start.
        float length = (i + 1 < starts.size() ? starts.get(i + 1) : total) - starts.get(i);
        return length <= 0F ? 1F : Math.min(1F, t / length);
    }

    /**
     * 0..1, rising quickly at the head of a line and easing off through it.
     */
    float intensity() {
        if (index() < 0) return 0F;
        float p = phase();
        // Reaches 1 within the first 1/8 of the slot, then declines to 0.2 at the end.
        return Math.min(1F, Math.min(p * 8F, (1F - p) * 3F + 0.2F));
    }

    private int index() {
        float t = Util.getMillis() - startedAt;
        int at = -1;
        for (int i = 0; i < starts.size(); i++) {
            if (t >= starts.get(i)) at = i;
        }
        // The last started index wins, so lines with the same start resolve to the later one.
        return t > total ? -1 : at;
    }

    boolean done() {
        return lines.isEmpty() || Util.getMillis() - startedAt > total;
    }

    /** Seconds left, clamped at zero. */
    float remaining() {
        return Math.max(0F, (total - (Util.getMillis() - startedAt)) / 1000F);
    }

    void stop() {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        for (SimpleSoundInstance instance : playing) {
            sounds.stop(instance);
        }
        playing.clear();
        // Marks everything as spoken. current() and phase() still follow the clock until total
        // passes.
        spoken = lines.size(); // tick() starts nothing more
    }

    private void play(String key) {
        SoundEvent event = GreatSageSounds.get(key);
        float volume = GreatSageConfig.VOLUME.get().floatValue();
        // Volume 0 or an unregistered key skips the sound, but the line's timing slot still runs.
        if (event == null || volume <= 0F) {
            return;
        }
        SimpleSoundInstance instance = SimpleSoundInstance.forUI(event, 1F, volume);
        playing.add(instance);
        Minecraft.getInstance().getSoundManager().play(instance);
    }

    // Silence after each line, and the length assumed for a clip with no
    // known duration.
    private static final float GAP_MS = 400F;
    private static final int FALLBACK_MS = 2400;
}
