// Stand-in for Minecraft 1.21.1's GameRules: a global list of registered rules; each instance holds the values.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

/**
 * Rules register in a static table, and each instance creates a rule's value from its Type on the
 * first getRule; vanilla fills every value in the constructor, so there a rule registered later
 * reads null.
 */
public class GameRules {
    /** Every rule registered so far, by name, in registration order. */
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        if (KEYS.containsKey(name)) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        Key<T> key = new Key<>(name, category);
        KEYS.put(name, key);
        TYPES.put(key, type);
        return key;
    }

    /** The registered rule with this name, or null. */
    @Nullable
    public static Key<?> byName(String name) {
        return KEYS.get(name);
    }

    /** All registered rules in registration order. */
    public static Collection<Key<?>> keys() {
        return Collections.unmodifiableCollection(KEYS.values());
    }

    /** The value held by this instance; rules registered after it was made start at their default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        Value<?> value = rules.get(key);
        if (value == null) {
            Type<T> type = (Type<T>) TYPES.get(key);
            if (type == null) {
                throw new IllegalArgumentException("Unregistered game rule " + key);
            }
            value = type.createRule();
            rules.put(key, value);
        }
        return (T) value;
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** How to make a fresh value of a rule. */
    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }

        public abstract String serialize();

        /** Parses a command argument; invalid text leaves the value unchanged. */
        public abstract void setFromString(String text);

        public abstract int getCommandResult();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(type -> new BooleanValue(type, defaultValue));
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored and no change callback runs, unlike vanilla, where
         * setting a rule notifies its change listener through the server.
         */
        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        public void setFromString(String text) {
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                this.value = Boolean.parseBoolean(text);
            }
        }

        @Override
        public int getCommandResult() {
            return value ? 1 : 0;
        }
    }
}
