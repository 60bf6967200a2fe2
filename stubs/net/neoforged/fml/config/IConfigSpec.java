// Stand-in for NeoForge FML's IConfigSpec: a config layout that a ModConfig loads from and saves to a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (writing it with defaults when missing or when values needed correcting). */
    void load(Path file);

    boolean isLoaded();
}
