package dev.lorvoza.greatsage;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens one world in the stand-in host for a test class, as the README's start command does. Each test class
 * runs in a JVM of its own (see pom.xml), because the mod keeps its state in statics.
 */
public abstract class HostTest {
    @TempDir
    static Path runDir;
    protected static Host host;
    /**
     * This buffer is shared by the whole class. printed() empties it, so each call sees only
     * output since the last call.
     */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    @BeforeAll
    static void openWorld() throws Exception {
        // Autoflush pushes each printed line into the buffer at once.
        host = new Host(runDir, new PrintStream(PRINTED, true, StandardCharsets.UTF_8));
    }

    /** What the host printed so far (chat lines, the screen command's output), and forgets it. */
    protected static String printed() {
        String text = PRINTED.toString(StandardCharsets.UTF_8);
        PRINTED.reset();
        return text;
    }

    /** Every text drawn over the next ticks. */
    protected static Set<String> watch(int ticks) {
        Set<String> seen = new HashSet<>();
        // The frame is taken after every single tick, so text shown for only one tick is still
        // caught.
        for (int i = 0; i < ticks; i++) {
            host.tick(1);
            seen.addAll(host.frame());
        }
        return seen;
    }

    /** Runs lines of player input, as typed into the README's start command. */
    protected static void play(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }
}
