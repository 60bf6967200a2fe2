package dev.lorvoza.greatsage.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.lorvoza.greatsage.network.AssessResultPayload;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The Great Sage's memory, kept one file per world (or per server when
 * playing multiplayer). In singleplayer it lives inside the world folder
 * next to the usual save data; on servers it is saved client-side under
 * .minecraft/greatsage-observations/, keyed by the server address.
 * Every mob you Assess is noted: its type and name, how its power reads,
 * and the skills it was seen wielding.
 */
public final class SageArchive {
    /**
     * Pretty printing keeps the saved archive readable by hand; it changes only whitespace, not
     * what is stored.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "greatsage-observations.json";
    private static final String FOLDER = "greatsage-observations";

    /**
     * One catalogued kind of mob: the accumulated readings of every
     * assessment filed under the same key.
     */
    public static final class Sighting {
        String entityType = "";
        String name = "";
        String race = "";
        double epSum;
        int epCount;
        float maxHealth;
        List<String> skills = new ArrayList<>();
        long lastSeen;

        public String entityType() { return entityType; }
        public String name() { return name; }
        public String race() { return race; }
        public float maxHealth() { return maxHealth; }
        public int observations() { return epCount; }
        public long lastSeen() { return lastSeen; }

        public double averageEp() {
            // An entry with no readings averages to zero instead of dividing by zero.
            return epCount <= 0 ? 0.0 : epSum / epCount;
        }

        public Map<String, List<String>> byTier() {
            Map<String, List<String>> out = new LinkedHashMap<>();
            for (String raw : skills) {
                // Skills are stored as "tier|label"; an entry with no bar is filed under the
                // "unknown" tier with the whole string as its label.
                int split = raw.indexOf('|');
                String tier = split < 0 ? "unknown" : raw.substring(0, split);
                String label = split < 0 ? raw : raw.substring(split + 1);
                out.computeIfAbsent(tier, key -> new ArrayList<>()).add(label);
            }
            return out;
        }

        public int skillCount() { return skills.size(); }
    }

    /**
     * Insertion-ordered so a saved file keeps entries in the order they were first seen; all()
     * sorts its own copy.
     */
    private static final Map<String, Sighting> ENTRIES = new LinkedHashMap<>();
    /** The archive the in-memory entries belong to, by absolute path. */
    private static String loadedKey = "";

    private SageArchive() {
    }

    public static void record(AssessResultPayload payload) {
        // Failed assessments and ones without a type are never archived, so every key has a
        // non-empty type.
        if (payload.failed() || payload.entityType().isEmpty()) {
            return;
        }
        // Loading first makes sure the entry lands in the archive of the current world, not one
        // left over from a previous world.
        load();
        Sighting sighting = ENTRIES.computeIfAbsent(keyFor(payload), key -> {
            Sighting fresh = new Sighting();
            // The key may be "type#Name"; the stored type is always the bare one.
            int mark = key.indexOf('#');
            fresh.entityType = mark < 0 ? key : key.substring(0, mark);
            return fresh;
        });
        // The name is overwritten on every reading, while race is kept when the new reading has
        // none.
        sighting.name = payload.name();
        if (!payload.race().isEmpty()) {
            sighting.race = payload.race();
        }
        sighting.epSum += payload.ep();
        sighting.epCount++;
        // Health keeps the highest reading ever seen, so a wounded or weaker sighting never lowers
        // it.
        sighting.maxHealth = Math.max(sighting.maxHealth, payload.maxHealth());
        if (!payload.skills().isEmpty()) {
            // The latest skill list replaces the stored one.
            sighting.skills = new ArrayList<>(payload.skills());
        }
        sighting.lastSeen = Util.getEpochMillis();
        // Every recorded assessment rewrites the whole file at once.
        save();
    }

    /**
     * Unnamed mobs are keyed by their entity type alone. Named mobs get
     * "type#Name" so differently named mobs of one type are kept apart,
     * unless the visible name merely repeats the type's own name, in which
     * case they stay grouped under the bare type.
     */
    private static String keyFor(AssessResultPayload payload) {
        String type = payload.entityType();
        String name = payload.name();
        if (name.isEmpty()) {
            return type;
        }
        ResourceLocation id = ResourceLocation.tryParse(type);
        if (id != null) {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            // Compares against the type's display name in the current client language, so whether
            // a name collapses into the bare type can vary with language.
            if (entityType != null && entityType.getDescription().getString().equals(name)) {
                return type;
            }
        }
        return type + "#" + name;
    }

    public static List<Sighting> all() {
        load();
        List<Sighting> out = new ArrayList<>(ENTRIES.values());
        // Strongest first: highest average EP at the top.
        out.sort(Comparator.comparingDouble(Sighting::averageEp).reversed());
        return out;
    }

    public static boolean isEmpty() {
        load();
        return ENTRIES.isEmpty();
    }

    private static String sanitize(String raw) {
        // Anything outside letters, digits, dot, underscore and dash becomes "_", so
        // "play.example:25565" maps to "play.example_25565". Distinct addresses can therefore
        // share one file.
        return raw.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The archive file for the world/server being played right now.
     * Null when not in a world at all.
     */
    @Nullable
    private static Path path() {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer local = minecraft.getSingleplayerServer();
        if (local != null) {
            // The singleplayer check comes first, so an integrated server wins over any remembered
            // multiplayer server.
            return local.getWorldPath(LevelResource.ROOT).normalize().resolve(FILE);
        }
        ServerData server = minecraft.getCurrentServer();
        if (server == null) {
            return null;
        }
        return minecraft.gameDirectory.toPath().resolve(FOLDER).resolve(sanitize(server.ip) + ".json");
    }

    /**
     * In singleplayer, moves a world's loose archive from the shared folder
     * next to the game into its save folder when none exists there yet.
     */
    private static void adopt(Path file) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer local = minecraft.getSingleplayerServer();
        // An existing archive in the save folder is never overwritten by the loose file.
        if (local == null || Files.exists(file)) {
            return;
        }
        Path legacy = minecraft.gameDirectory.toPath().resolve(FOLDER)
                .resolve(sanitize(local.getWorldPath(LevelResource.ROOT).normalize().getFileName().toString()) + ".json");
        if (!Files.isRegularFile(legacy)) {
            return;
        }
        try {
            Files.move(legacy, file);
        } catch (IOException ignored) {
            // Unable to adopt; the worst case is starting this world empty.
        }
    }

    private static void load() {
        Path file = path();
        // No world maps to the empty key, matching the unloaded state, so repeated calls outside a
        // world do nothing.
        String key = file == null ? "" : file.toAbsolutePath().toString();
        if (key.equals(loadedKey)) {
            return;
        }
        ENTRIES.clear();
        // The key is set before reading, so a missing or corrupt file is not retried on every call
        // until the world changes.
        loadedKey = key;
        if (file == null) {
            return;
        }
        // Adoption runs before the existence check so a just-moved file is read at once.
        adopt(file);
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, Sighting> stored = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, Sighting>>() {
            }.getType());
            if (stored != null) {
                // Gson fills fields directly; entries missing fields keep the Sighting defaults
                // such as an empty skill list.
                ENTRIES.putAll(stored);
            }
        } catch (IOException | RuntimeException failure) {
            // A corrupt archive is discarded and the world starts empty.
            ENTRIES.clear();
        }
    }

    private static void save() {
        Path file = path();
        if (file == null) {
            return;
        }
        try {
            // Server archives live in a folder that may not exist yet.
            Files.createDirectories(file.getParent());
        } catch (IOException ignored) {
            return;
        }
        // Opening the writer truncates the file first, so a write failure partway can leave a
        // damaged archive that the next load discards.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(ENTRIES, writer);
        } catch (IOException ignored) {
            // Observation loss is acceptable; the live session still has it in memory.
        }
    }

    /**
     * Forget the loaded archive so the next world loads its own file
     * instead of continuing to show the old entries.
     */
    public static void unload() {
        ENTRIES.clear();
        loadedKey = "";
    }

    @Nullable
    public static Sighting byType(String entityType) {
        load();
        // Only unnamed or type-named mobs are found here; "type#Name" entries need the full key.
        return ENTRIES.get(entityType);
    }
}
