package dev.lorvoza.greatsage.client.voice;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Vosk binding, reached by reflection: the jars found in the lib folder under {@link #home()}
 * are loaded into a separate classloader.
 *
 * <p>Capture is on demand: open() takes the microphone and starts a listening thread, close()
 * releases both.
 */
public final class VoiceSpeech {

    private static final Logger LOG = LoggerFactory.getLogger("greatsage/voice");

    /** Under the player's game directory. */
    private static final String FOLDER = "greatsage-voice";
    /** Vosk reads 16 kHz 16-bit mono PCM, signed, little-endian. */
    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

    /** Why the recognizer cannot run, kept apart so the chooser can say which step is missing. */
    public enum Status { READY, NO_LIBRARY, NO_MODEL, NO_MICROPHONE, FAILED }

    private static Status status = Status.NO_LIBRARY;
    private static long probedAt;
    private static final long RETRY_MS = 5_000;

    // Loaded once; the classloader holding them is never closed.
    private static Class<?> modelClass;
    private static Class<?> recognizerClass;

    private static Object model;
    /** Which language the loaded model speaks, so a changed setting reloads it. */
    private static VoiceLanguage loaded;

    /**
     * Set when a capture thread refused to stop: the model is then left unclosed on unload.
     */
    private static boolean stranded;

    private static Object recognizer;
    private static volatile Thread pump;
    private static TargetDataLine line;
    private static final AtomicBoolean RUNNING = new AtomicBoolean();
    private static final ConcurrentLinkedQueue<String> HEARD = new ConcurrentLinkedQueue<>();
    private static final AtomicReference<String> PARTIAL = new AtomicReference<>("");

    private VoiceSpeech() {}

    public static Status status() {
        probe();
        return status;
    }

    public static boolean available() {
        return status() == Status.READY;
    }

    public static Path home() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FOLDER);
    }

    public static String describe() {
        return home().toAbsolutePath().toString();
    }

    /** The language of the model actually loaded, which can lag the configured one. */
    public static VoiceLanguage language() {
        return loaded;
    }

    /**
     * Every word the model of {@code language} can transcribe, read from its graph/words.txt.
     * Empty when the file is missing or unreadable; only a non-empty set is cached.
     */
    private static final Map<VoiceLanguage, Set<String>> VOCABULARY =
            new EnumMap<>(VoiceLanguage.class);

    static synchronized Set<String> vocabulary(final VoiceLanguage language) {
        final Set<String> known = VOCABULARY.get(language);
        if (known != null) return known;
        final Set<String> words = new HashSet<>();
        final Path file = home().resolve(language.folder()).resolve("graph").resolve("words.txt");
        if (Files.isRegularFile(file)) {
            try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
                // Each line holds a word, then a space and an id; only the part before the first
                // space is kept, and entries starting with < or # are skipped.
                lines.forEach(line -> {
                    final String trimmed = line.trim();
                    final int space = trimmed.indexOf(' ');
                    final String word = space > 0 ? trimmed.substring(0, space) : trimmed;
                    if (!word.isEmpty() && !word.startsWith("<") && !word.startsWith("#")) {
                        words.add(word);
                    }
                });
            } catch (final Exception unreadable) {
                // A read failure partway through must not leave a partial vocabulary, so the set
                // is emptied and stays uncached.
                words.clear();
            }
        }
        // An empty result is not stored, so a model installed later is read on the next call.
        if (!words.isEmpty()) VOCABULARY.put(language, words);
        return words;
    }

    private static synchronized void probe() {
        final long now = System.currentTimeMillis();
        // The engine follows the player's language: a language the loaded model does not speak
        // unloads it and lets the branch below read the right folder.
        final VoiceLanguage wanted = VoiceLanguage.current();
        // A change of language drops the loaded model first, READY or not, so the check below falls
        // through and loads the new folder.
        if (model != null && wanted != loaded) unload();
        // Failed probes are retried at most every RETRY_MS, so a status() call each frame does not
        // rescan the folder; probedAt of 0 means never probed, so the first call always runs.
        if (status == Status.READY || (probedAt != 0 && now - probedAt < RETRY_MS)) return;
        probedAt = now;
        final Path lib = home().resolve("lib");
        final Path modelPath = home().resolve(wanted.folder());
        try {
            if (!Files.isDirectory(lib)) { status = Status.NO_LIBRARY; return; }
            List<URL> jars = new ArrayList<>();
            try (Stream<Path> stream = Files.list(lib)) {
                for (Path entry : stream.toList()) {
                    if (entry.toString().toLowerCase().endsWith(".jar")) {
                        jars.add(entry.toUri().toURL());
                    }
                }
            }
            if (jars.isEmpty()) { status = Status.NO_LIBRARY; return; }
            if (!Files.isDirectory(modelPath)) { status = Status.NO_MODEL; return; }

            // The classes are loaded once and reused for every model; a second classloader would
            // give classes that cannot accept the first one's objects.
            if (modelClass == null) {
                URLClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]),
                        VoiceSpeech.class.getClassLoader());
                modelClass = Class.forName("org.vosk.Model", true, loader);
                recognizerClass = Class.forName("org.vosk.Recognizer", true, loader);
            }
            // A failed load leaves loaded and status as they were before being set to FAILED, so
            // model stays null until a later probe succeeds. A model already loaded for this
            // language is kept, so a retry after a missing microphone does not load a second one.
            if (model == null) model = modelClass.getConstructor(String.class).newInstance(
                    modelPath.toAbsolutePath().toString());
            loaded = wanted;
            status = Status.READY;
            LOG.info("[greatsage] reconnaissance vocale prete ({}), modele : {}", wanted.code(), modelPath);
        } catch (Throwable failure) {
            status = Status.FAILED;
            LOG.warn("[greatsage] reconnaissance vocale indisponible : {}", failure.toString());
        }
    }

    /**
     * Open the microphone and start listening against {@code grammar}. Returns false, leaving the
     * microphone closed, when it cannot be opened.
     */
    public static synchronized boolean open(final String grammar) {
        probe();
        // Already listening reports true without a second recognizer or thread; any state but
        // READY reports false.
        if (status != Status.READY || RUNNING.get()) return RUNNING.get();
        try {
            Constructor<?> build = recognizerClass.getConstructor(
                    modelClass, float.class, String.class);
            // The recognizer is built before the microphone is checked, so a refused line still
            // leaves one to release in close().
            recognizer = build.newInstance(model, 16000f, grammar);
            // Per-word results carry the confidences that listen() gates on; Vosk leaves them out
            // by default.
            recognizerClass.getMethod("setWords", boolean.class).invoke(recognizer, true);

            DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
            if (!AudioSystem.isLineSupported(info)) { status = Status.NO_MICROPHONE; close(); return false; }
            TargetDataLine opened = (TargetDataLine) AudioSystem.getLine(info);
            opened.open(FORMAT);
            opened.start();
            line = opened;

            // The queues are cleared after RUNNING is set, so nothing from an earlier capture
            // reaches the new one.
            RUNNING.set(true);
            HEARD.clear();
            PARTIAL.set("");
            Thread worker = new Thread(() -> listen(opened), "greatsage-voice");
            // A daemon thread cannot keep the game process alive if close() is never reached.
            worker.setDaemon(true);
            pump = worker;
            worker.start();
            return true;
        } catch (Throwable failure) {
            LOG.warn("[greatsage] micro indisponible : {}", failure.toString());
            status = Status.NO_MICROPHONE;
            close();
            return false;
        }
    }

    private static void listen(final TargetDataLine source) {
        byte[] buffer = new byte[2048];
        try {
            Method accept = recognizerClass.getMethod("acceptWaveForm", byte[].class, int.class);
            Method result = recognizerClass.getMethod("getResult");
            Method partial = recognizerClass.getMethod("getPartialResult");
            // A worker that close() gave up on stops once open() has started another.
            while (RUNNING.get() && pump == Thread.currentThread()) {
                // Read on every pass so a recognizer dropped by close() stops the loop rather than
                // being used.
                Object active = recognizer;
                if (active == null) break;
                int read = source.read(buffer, 0, buffer.length);
                // A zero or negative read just retries, since RUNNING alone decides when the loop
                // ends.
                if (read <= 0) continue;
                // True means the model ended an utterance: the final result replaces the partial
                // text.
                if (Boolean.TRUE.equals(accept.invoke(active, buffer, read))) {
                    String json = String.valueOf(result.invoke(active));
                    String text = extract(json, "text");
                    PARTIAL.set("");
                    if (text.isBlank()) continue;
                    // Gate on the model's own confidence, so a muttered sentence ends as a
                    // silence instead of a wrong guess.
                    double confidence = confidence(json);
                    if (confidence < threshold()) {
                        LOG.info("[greatsage] rejete \"{}\" (confiance {})", text,
                                String.format(Locale.ROOT, "%.2f", confidence));
                        continue;
                    }
                    HEARD.add(text);
                } else {
                    // The still-uncommitted words, shown as the player speaks.
                    PARTIAL.set(extract(String.valueOf(partial.invoke(active)), "partial"));
                }
            }
        } catch (Throwable failure) {
            LOG.warn("[greatsage] ecoute interrompue : {}", failure.toString());
        } finally {
            // Any exit of the current worker, even an error, clears RUNNING, so listening() turns
            // false and open() may start again; a stranded one leaves its successor running.
            if (pump == Thread.currentThread()) RUNNING.set(false);
        }
    }

    /** Mean of the model's per-word confidences; a result without the field passes. */
    private static double confidence(final String json) {
        double sum = 0;
        int count = 0;
        int at = 0;
        // Scans the raw JSON for every "conf" key; e.g. values 0.9 and 0.5 give a mean of 0.7.
        while ((at = json.indexOf("\"conf\"", at)) >= 0) {
            int colon = json.indexOf(':', at);
            int end = colon;
            while (end < json.length() && ",}]".indexOf(json.charAt(end)) < 0) end++;
            try {
                sum += Double.parseDouble(json.substring(colon + 1, end).trim());
                count++;
            } catch (NumberFormatException ignored) {
                // One malformed field must not void the confidence of the rest of the utterance.
            }
            at = end;
        }
        // No confidences at all counts as full confidence, so the result always passes the
        // threshold.
        return count == 0 ? 1.0 : sum / count;
    }

    /** Read from the setting on every use rather than once at startup. */
    private static double threshold() {
        return GreatSageConfig.VOICE_CONFIDENCE.get();
    }

    private static String extract(final String json, final String field) {
        int key = json.indexOf("\"" + field + "\"");
        if (key < 0) return "";
        // Takes the next quoted string after the colon, so a value containing an escaped quote is
        // cut at that quote.
        int open = json.indexOf('"', json.indexOf(':', key) + 1);
        int close = open < 0 ? -1 : json.indexOf('"', open + 1);
        return open < 0 || close < 0 ? "" : json.substring(open + 1, close).trim();
    }

    /** The oldest utterance not yet handled, or null. */
    @Nullable
    public static String poll() {
        return HEARD.poll();
    }

    /** The words recognized so far of a question still being spoken, or blank. */
    public static String partial() {
        return PARTIAL.get();
    }

    public static boolean listening() {
        return RUNNING.get();
    }

    /** Release the microphone. Safe to call when never opened, and from several threads. */
    public static synchronized void close() {
        RUNNING.set(false);
        // The line is stopped before the join so a read blocked on it can return and let the
        // worker see RUNNING is false.
        TargetDataLine current = line;
        line = null;
        if (current != null) {
            try { current.stop(); current.close(); } catch (RuntimeException ignored) {
                // The line may already be gone; closing is then moot.
            }
        }
        Thread worker = pump;
        pump = null;
        // The listening thread may call close() itself; joining itself would wait the whole
        // timeout.
        if (worker != null && worker != Thread.currentThread()) {
            // Waits at most 1.5 s; past that the worker is treated as stuck.
            try { worker.join(1500); } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
            if (worker.isAlive()) {
                LOG.warn("[greatsage] la capture ne s'est pas arretee, le reconnaisseur n'est pas libere");
                // The worker may still be using the recognizer, so it is dropped without closing;
                // open() still behaves because it builds a fresh recognizer.
                stranded = true;
                recognizer = null;
                HEARD.clear();
                PARTIAL.set("");
                return;
            }
        }
        if (recognizer != null) {
            // Closed after each capture so its native memory is released.
            try { recognizerClass.getMethod("close").invoke(recognizer); } catch (Throwable ignored) {
                // A recognizer that refuses to close only leaks until the process exits.
            }
            recognizer = null;
        }
        HEARD.clear();
        PARTIAL.set("");
    }

    /** Stops listening and releases the loaded model so the next probe loads another. */
    private static void unload() {
        close();
        Object old = model;
        model = null;
        loaded = null;
        // A stuck worker may still hold the recognizer, which needs the model, so the model is not
        // closed then.
        if (old != null && modelClass != null && !stranded) {
            try { modelClass.getMethod("close").invoke(old); } catch (Throwable ignored) {
                // A model that refuses to close is leaked rather than crashing.
            }
        }
        status = Status.NO_MODEL;
        // Reset so the next probe loads at once instead of waiting out RETRY_MS.
        probedAt = 0;
    }
}
