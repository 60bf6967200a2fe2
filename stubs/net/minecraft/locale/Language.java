// Stand-in for Minecraft 1.21.1's Language: only the members greatsage calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * en_us translations from every assets/NAMESPACE/lang/en_us.json on the classpath (minecraft first, then the
 * mods; later files override earlier keys). A missing key translates to itself.
 */
public abstract class Language {
    /** Printf-style numeric specs ("%d", "%2$.1f") become "%s"/"%2$s" when loading, as in the game. */
    private static final Pattern NUMERIC_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final List<String> KNOWN_NAMESPACES = List.of("minecraft", "manascore", "tensura", "greatsage");
    private static volatile Language instance;

    /**
     * The game's default table holds only the bundled minecraft en_us.json, and a client later
     * swaps in its chosen language through inject; here the first call merges every namespace's
     * en_us.json found on the classpath, and nothing replaces it.
     */
    public static Language getInstance() {
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                lang = instance;
            }
        }
        return lang;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);

    /** The text as one styled sequence (left to right). */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return java.util.Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        Set<String> namespaces = new LinkedHashSet<>(KNOWN_NAMESPACES);
        namespaces.addAll(discoverNamespaces(loader));
        // minecraft first so mods override it; then the others in discovery order.
        List<String> order = new ArrayList<>(namespaces);
        order.remove("minecraft");
        order.add(0, "minecraft");
        for (String ns : order) {
            try {
                Enumeration<URL> urls = loader.getResources("assets/" + ns + "/lang/en_us.json");
                for (URL url : Collections.list(urls)) {
                    try (InputStream in = url.openStream()) {
                        loadJson(in, table);
                    } catch (RuntimeException | IOException e) {
                        System.err.println("[Language] Couldn't read " + url + ": " + e);
                    }
                }
            } catch (IOException e) {
                System.err.println("[Language] Couldn't list assets/" + ns + "/lang: " + e);
            }
        }
        return fromMap(table);
    }

    /** Namespaces under "assets/" in classpath directories and jars that list that folder. */
    private static Set<String> discoverNamespaces(ClassLoader loader) {
        Set<String> out = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                try {
                    if ("file".equals(url.getProtocol())) {
                        Path dir = Paths.get(url.toURI());
                        try (Stream<Path> children = Files.list(dir)) {
                            children.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                        }
                    } else if ("jar".equals(url.getProtocol())) {
                        JarURLConnection conn = (JarURLConnection) url.openConnection();
                        conn.setUseCaches(false);
                        try (JarFile jar = conn.getJarFile()) {
                            jar.stream().forEach(e -> {
                                String name = e.getName();
                                if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                                    String[] parts = name.split("/");
                                    if (parts.length == 4) out.add(parts[1]);
                                }
                            });
                        }
                    }
                } catch (IOException | URISyntaxException | RuntimeException e) {
                    // an unreadable root only loses its discovered namespaces
                }
            }
        } catch (IOException e) {
            // nothing discovered
        }
        return out;
    }

    /** Reads one en_us.json ({"key": "text", ...}) into the table. */
    private static void loadJson(InputStream in, Map<String, String> table) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                String text = e.getValue().getAsString();
                table.put(e.getKey(), NUMERIC_FORMAT.matcher(text).replaceAll("%$1s"));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A language answering from the given table. */
    private static Language fromMap(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) { return copy.getOrDefault(key, defaultValue); }

            @Override
            public boolean has(String key) { return copy.containsKey(key); }
        };
    }
}
