package dev.lorvoza.greatsage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every clip the mod ships, with its length and loudness. The table is read from the classpath
 * when the class loads, because GreatSageSounds needs the keys while the mod is constructed, before
 * any resource manager exists (and a dedicated server has none).
 */
public final class SoundManifest {
    private static final String TABLE = "/assets/greatsage/sound_manifest.json";

    /** One clip: its length, and its loudness 0..1 sampled every 50 ms. */
    private record Clip(int ms, float[] loudness) {
    }

    /**
     * Loaded once, during class initialisation. A missing or unreadable table throws here, so the
     * class fails to load and every later use of it fails too.
     */
    private static final Map<String, Clip> CLIPS = load();

    private SoundManifest() {
    }

    private static Map<String, Clip> load() {
        try (InputStream in = SoundManifest.class.getResourceAsStream(TABLE)) {
            if (in == null) {
                throw new IllegalStateException("Missing " + TABLE);
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            // LinkedHashMap keeps the file's order, which keys() hands out. Each entry's fields
            // fill the record's ms and loudness.
            Map<String, Clip> read = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, Clip>>() { }.getType());
            return Collections.unmodifiableMap(read);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable " + TABLE, e);
        }
    }

    /** Every key, in the table's order. */
    public static Set<String> keys() {
        return CLIPS.keySet();
    }

    public static boolean has(String key) {
        return CLIPS.containsKey(key);
    }

    /** The clip's length in milliseconds; 0 for a key that is not in the table. */
    public static int durationMs(String key) {
        Clip clip = CLIPS.get(key);
        return clip == null ? 0 : clip.ms();
    }

    /** Loudness 0..1 at the given 50 ms tick of the clip; 0 past its end or for an unknown key. */
    public static float amplitudeAt(String key, int tick) {
        Clip clip = CLIPS.get(key);
        // Tick n covers n*50 to n*50+49 ms, so 160 ms into a clip is tick 3. Negative ticks and
        // ticks past the last sample read as silence.
        if (clip == null || tick < 0 || tick >= clip.loudness().length) {
            return 0f;
        }
        return clip.loudness()[tick];
    }
}
