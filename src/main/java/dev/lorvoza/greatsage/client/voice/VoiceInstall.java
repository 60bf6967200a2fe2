package dev.lorvoza.greatsage.client.voice;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the offline speech-recognition library and the chosen language's
 * model when they are missing.
 *
 * <p>The library files are verified against a SHA-256 pinned here before they
 * are put in place. The model archive is not pinned; it is downloaded over
 * https and held to the size its language announces. An interrupted download
 * resumes where it stopped when the host agrees to a range request.
 *
 * <p>Chat messages are queued by the download thread and sent by
 * {@link #drain}.
 */
public final class VoiceInstall {

    private static final Logger LOG = LoggerFactory.getLogger("greatsage/voice");

    /** One file of the shared library: where it is, what it must hash to, what it weighs. */
    private record Piece(String name, String url, String sha256, long size) {}

    /**
     * The shared library, installed once for every language. Each file is
     * checked against its SHA-256 and its size before it is installed.
     */
    private static final List<Piece> LIBRARY = List.of(
            new Piece(
                    "vosk-0.3.45.jar",
                    "https://repo1.maven.org/maven2/com/alphacephei/vosk/0.3.45/vosk-0.3.45.jar",
                    "9e38e96e4448a41d889bb254b2f8424945554945c6e77e1cd97a3d8633fac2ba",
                    25861916L),
            new Piece(
                    "jna-5.13.0.jar",
                    "https://repo1.maven.org/maven2/net/java/dev/jna/jna/5.13.0/jna-5.13.0.jar",
                    "66d4f819a062a51a1d5627bffc23fac55d1677f0e0a1feba144aabdd670a64bb",
                    1879325L));

    /** What has to be on disk for a model to load at all. */
    private static final List<String> MODEL_PARTS = List.of("am", "conf", "graph");

    /** The most a download with no announced size may weigh. */
    private static final long MODEL_CEILING = 400L * 1024 * 1024;

    public enum Phase { IDLE, WORKING, DONE, FAILED }

    private static volatile Phase phase = Phase.IDLE;
    private static volatile String detail = "";
    private static volatile int percent;
    private static volatile Thread worker;
    /** The highest quarter of the file being fetched already told in chat, so each is told once. */
    private static volatile int reported;
    /**
     * The language of the attempt that is running or that last ended, so a
     * switch to another language is noticed and downloads its model.
     */
    private static volatile VoiceLanguage installFor;
    /** When the last installation finished, in milliseconds. */
    private static volatile long doneAt;

    /** Messages to put in the chat, sent by {@link #drain}. */
    private static final Deque<Component> PENDING = new ArrayDeque<>();

    private VoiceInstall() {}

    public static Phase phase() {
        return phase;
    }

    /** What is being fetched right now, or the failure after a failed attempt; empty otherwise. */
    public static String detail() {
        return detail;
    }

    /** The share of the current file already downloaded, 0 to 100. */
    public static int percent() {
        return percent;
    }

    /** When the last installation finished, in milliseconds. */
    public static long doneAt() {
        return doneAt;
    }

    /**
     * Starts the download on a background thread if voice input is on,
     * automatic download is allowed and the library or the current language's
     * model is missing. Does nothing while an attempt is running, or once an
     * attempt for the current language has ended.
     */
    public static void ensure() {
        // A running attempt is never doubled; the check is not atomic, so two callers racing here
        // could both start a thread.
        if (phase == Phase.WORKING) return;

        boolean wanted;
        boolean allowed;
        VoiceLanguage language;
        // The config may not be loaded yet this early; any failure reading it just postpones the
        // attempt to a later call.
        try {
            String mode = GreatSageConfig.VOICE_INPUT.get();
            wanted = !"off".equalsIgnoreCase(mode);
            allowed = GreatSageConfig.VOICE_AUTO_DOWNLOAD.get();
            language = VoiceLanguage.current();
        } catch (Throwable notReady) {
            return;
        }
        // Only a change of language starts a new attempt after one has ended.
        if (phase != Phase.IDLE && language == installFor) {
            return;
        }
        if (!wanted || !allowed) {
            return;
        }

        // Recorded before the disk check so that a language already on disk also counts as handled
        // and is not checked again.
        installFor = language;

        Path home = VoiceSpeech.home();
        boolean needLibrary = !hasLibrary(home);
        boolean needModel = !hasModel(home.resolve(language.folder()));

        if (!needLibrary && !needModel) {
            phase = Phase.DONE;
            return;
        }

        phase = Phase.WORKING;
        percent = 0;
        reported = 0;
        detail = "";
        // The language is passed in rather than read again, so a switch during the download cannot
        // mix one language's model into another's folder.
        Thread thread = new Thread(() -> install(home, needLibrary, needModel, language), "greatsage-voice-install");
        // A daemon thread does not keep the game from exiting while a download is under way.
        thread.setDaemon(true);
        worker = thread;
        thread.start();
    }

    /** Sends the queued messages to the chat once there is a player to receive them. */
    public static void drain(Minecraft minecraft) {
        // The unsynchronized empty check only skips work; the queue is read again under the lock
        // before polling.
        if (PENDING.isEmpty() || minecraft.player == null) return;
        synchronized (PENDING) {
            while (!PENDING.isEmpty()) {
                minecraft.player.displayClientMessage(PENDING.poll(), false);
            }
        }
    }

    /** Queues a chat message for {@link #drain}. Never sends anything itself. */
    private static void tell(Component message) {
        synchronized (PENDING) {
            PENDING.add(message);
        }
    }

    private static boolean hasLibrary(Path home) {
        Path lib = home.resolve("lib");
        if (!Files.isDirectory(lib)) return false;
        // Every library file must be in the folder under its own name; the hashes are checked only
        // when a download is needed.
        try (Stream<Path> stream = Files.list(lib)) {
            return stream.filter(path -> LIBRARY.stream().anyMatch(piece -> path.endsWith(piece.name())))
                    .count() == LIBRARY.size();
        } catch (IOException unreadable) {
            return false;
        }
    }

    private static boolean hasModel(Path model) {
        if (!Files.isDirectory(model)) return false;
        for (String part : MODEL_PARTS) {
            if (!Files.isDirectory(model.resolve(part))) return false;
        }
        return true;
    }

    private static void install(Path home, boolean needLibrary, boolean needModel, VoiceLanguage language) {
        Path work = home.resolve("download");
        try {
            Files.createDirectories(home.resolve("lib"));
            Files.createDirectories(work);

            LOG.info("[greatsage] installation de la reconnaissance vocale dans {}", home);
            tell(Component.translatable("greatsage.voice.install.start"));

            if (needLibrary) {
                for (Piece piece : LIBRARY) {
                    Path target = home.resolve("lib").resolve(piece.name());
                    // A file already in place with the right hash is kept, so a rerun after a
                    // failure fetches only what is missing or wrong.
                    if (Files.isRegularFile(target) && piece.sha256().equals(digest(target))) {
                        continue;
                    }
                    Path temp = work.resolve(piece.name() + ".part");
                    detail = piece.name();
                    // Each file is downloaded to a ".part" file under the work folder and only
                    // moved into lib after its hash matches, so lib never holds an unverified
                    // file.
                    fetch(piece.url(), temp, piece.size());
                    String seen = digest(temp);
                    if (!piece.sha256().equals(seen)) {
                        // A file with the wrong hash is deleted so the next attempt starts over
                        // instead of resuming a bad file.
                        Files.deleteIfExists(temp);
                        throw new IOException("empreinte inattendue pour " + piece.name() + " : " + seen);
                    }
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
                    LOG.info("[greatsage] {} verifie et installe", piece.name());
                }
            }

            if (needModel) {
                detail = "model";
                Path archive = work.resolve("model-" + language.code() + ".zip");
                // The archive keeps its name across attempts, so a partial archive from an earlier
                // failure is resumed.
                fetch(language.url(), archive, language.size());

                Path staging = work.resolve("staging");
                // Leftovers from an earlier failed unpacking are removed first, so they cannot be
                // mistaken for this archive's content.
                wipe(staging);
                Files.createDirectories(staging);
                unzip(archive, staging);

                // The archive may hold the model at its top or inside one folder, so the model's
                // own root is looked up before moving.
                Path root = modelRoot(staging);
                if (root == null || !hasModel(root)) {
                    throw new IOException("l'archive ne contient pas un modele Vosk");
                }
                Path target = home.resolve(language.folder());
                // The old model folder is removed first because a move cannot replace a directory
                // that is not empty.
                wipe(target);
                Files.move(root, target, StandardCopyOption.REPLACE_EXISTING);
                Files.deleteIfExists(archive);
                LOG.info("[greatsage] modele de langue installe dans {}", target);
                percent = 100;
            }

            wipe(work);
            percent = 100;
            doneAt = System.currentTimeMillis();
            phase = Phase.DONE;
            detail = "";
            tell(Component.translatable("greatsage.voice.install.done"));
        } catch (Throwable failure) {
            // The phase stays FAILED, and ensure retries only when the language changes, so a
            // failure is not repeated on every call.
            phase = Phase.FAILED;
            detail = failure.toString();
            LOG.warn("[greatsage] installation de la voix echouee : {}", detail);
            tell(Component.translatable("greatsage.voice.install.failed", VoiceSpeech.describe()));
            try {
                // Leave no half-unpacked model behind.
                wipe(work.resolve("staging"));
            } catch (Throwable ignored) {
                // Cleaning is best effort.
            }
        } finally {
            // Cleared on every exit, success or failure.
            worker = null;
        }
    }

    /**
     * Downloads one file over https, holding it to the expected size when one
     * is given and to {@link #MODEL_CEILING} otherwise.
     *
     * <p>A partial file already on disk is resumed when the host answers the
     * range request with a partial reply; otherwise the download starts over.
     */
    private static void fetch(String address, Path to, long expected) throws IOException {
        // Only https addresses are accepted.
        URI uri = URI.create(address);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            throw new IOException("adresse non chiffree refusee : " + address);
        }
        Files.createDirectories(to.getParent());
        reported = 0;

        // A file that already weighs what was expected is kept and not fetched
        // again; a smaller one is resumed, a bigger one deleted.
        long already = 0;
        // Without an expected size a partial file cannot be told from a finished one, so it is
        // always fetched again from the start.
        if (expected > 0 && Files.isRegularFile(to)) {
            long onDisk = Files.size(to);
            // A file of exactly the expected size is trusted here; the library hash is checked
            // afterwards by the caller.
            if (onDisk == expected) return;
            if (onDisk < expected) {
                already = onDisk;
            } else {
                Files.delete(to);
            }
        }

        URLConnection connection = uri.toURL().openConnection();
        connection.setConnectTimeout(20_000);
        connection.setReadTimeout(60_000);
        connection.setRequestProperty("User-Agent", "GreatSage");
        if (already > 0) {
            connection.setRequestProperty("Range", "bytes=" + already + "-");
        }

        // Only a partial-content reply is appended to; any other reply is the
        // whole file and overwrites what was there.
        boolean resumed = already > 0
                && connection instanceof HttpURLConnection answering
                && answering.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        if (already > 0 && !resumed) {
            already = 0;
        }
        if (already > 0) {
            LOG.info("[greatsage] reprise du telechargement a {} octets", already);
        }

        // Known sizes are an exact limit; for example a 41,205,931 byte model stops as soon as one
        // byte more arrives.
        long ceiling = expected > 0 ? expected : MODEL_CEILING;
        AtomicLong got = new AtomicLong(already);
        OpenOption[] mode = resumed
                ? new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND }
                : new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING };
        try (InputStream in = connection.getInputStream();
                OutputStream out = Files.newOutputStream(to, mode)) {
            byte[] buffer = new byte[65536];
            int read;
            // Stops on -1 at the end of the stream; read never returns 0 for a non-empty buffer.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                long total = got.addAndGet(read);
                if (total > ceiling) {
                    throw new IOException("reponse plus grosse que prevu pour " + address);
                }
                if (expected > 0) {
                    // Capped at 99 so that 100 is only shown once the file is fully in place; for
                    // example 30,000,000 of 40,000,000 bytes gives 75.
                    report((int) Math.min(99, total * 100 / expected));
                }
            }
        }

        // A stream that ends early fails here, leaving the partial file on disk for the next
        // attempt to resume.
        if (expected > 0 && got.get() != expected) {
            throw new IOException("taille inattendue pour " + address + " : " + got.get() + " au lieu de " + expected);
        }
    }

    /** Records the progress and tells the chat each new quarter below completion. */
    private static void report(int progress) {
        percent = progress;
        int quarter = progress / 25;
        // Only quarters 1 to 3 are told, each once, and only upward; completion has its own
        // message.
        if (quarter <= reported || quarter >= 4) return;
        reported = quarter;
        tell(Component.translatable("greatsage.voice.install.progress", quarter * 25));
    }

    private static void unzip(Path archive, Path into) throws IOException {
        Path base = into.toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved against the normalized absolute base so that ".."
                // segments are removed before the containment check.
                Path target = base.resolve(entry.getName()).normalize();
                // An archive may not write outside its own folder ("zip slip").
                if (!target.startsWith(base)) {
                    throw new IOException("entree hors du dossier : " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (OutputStream out = Files.newOutputStream(target)) {
                        zip.transferTo(out);
                    }
                }
            }
        }
    }

    /** Finds the model in what was just unpacked, at the top or one folder down. */
    private static Path modelRoot(Path staging) throws IOException {
        if (hasModel(staging)) return staging;
        try (Stream<Path> stream = Files.list(staging)) {
            for (Path entry : stream.toList()) {
                if (Files.isDirectory(entry) && hasModel(entry)) return entry;
            }
        }
        return null;
    }

    private static void wipe(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order lists children before their parents, so each directory is empty by the
            // time it is deleted.
            for (Path entry : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(entry);
            }
        }
    }

    private static String digest(Path file) throws IOException {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            try (InputStream in = Files.newInputStream(file)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    sha.update(buffer, 0, read);
                }
            }
            // Lowercase hex, matching the pinned values.
            return HexFormat.of().formatHex(sha.digest());
        } catch (NoSuchAlgorithmException impossible) {
            throw new IOException(impossible);
        }
    }
}
