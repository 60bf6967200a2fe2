// Stand-in for Minecraft 1.21.1's ResourceLocation: only the members greatsage calls.
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;

/** namespace:path id, validated with vanilla's character rules. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> Utf8String.write(buf, id.toString(), 32767),
            buf -> parse(Utf8String.read(buf, 32767)));

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryBuild(namespace, path);
        // A bad id throws IllegalArgumentException here, whereas Minecraft throws
        // ResourceLocationException, which is not a subclass of it, so catch blocks written for
        // either type miss the other.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        return id;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses "ns:path" (or "path" in the minecraft namespace); throws on bad characters. */
    public static ResourceLocation parse(String text) {
        ResourceLocation id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Invalid resource location: " + text);
        return id;
    }

    public static ResourceLocation tryParse(String text) {
        if (text == null) return null;
        int colon = text.indexOf(':');
        if (colon < 0) return tryBuild(DEFAULT_NAMESPACE, text);
        String ns = colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        return tryBuild(ns, text.substring(colon + 1));
    }

    public static ResourceLocation tryBuild(String namespace, String path) {
        // An empty namespace or path gives null here, unlike Minecraft, which accepts empty
        // strings in both parts, so an id such as "minecraft:" parses there but not in this stub.
        if (namespace == null || path == null || namespace.isEmpty() || path.isEmpty()) return null;
        for (int i = 0; i < namespace.length(); i++) {
            if (!validNamespaceChar(namespace.charAt(i))) return null;
        }
        for (int i = 0; i < path.length(); i++) {
            if (!validPathChar(path.charAt(i))) return null;
        }
        return new ResourceLocation(namespace, path);
    }

    private static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    private static boolean validPathChar(char c) {
        return validNamespaceChar(c) || c == '/';
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path));
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
