// Stand-in for NeoForge FML's ModConfig: one registered config file of a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    private static final List<ModConfig> ALL = new ArrayList<>();

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
        ALL.add(this);
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Host-facing: loads this config from {@code configDir/fileName}. */
    public void loadFrom(Path configDir) {
        spec.load(configDir.resolve(fileName));
    }

    /** Host-facing: loads every registered config from {@code configDir} (e.g. {@code <gameDir>/config}). */
    public static void load(Path configDir) {
        for (ModConfig config : new ArrayList<>(ALL)) {
            config.loadFrom(configDir);
        }
    }

    /** Host-facing: every registered config, in registration order. */
    public static List<ModConfig> all() {
        return Collections.unmodifiableList(ALL);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
