// Stand-in for NeoForge's ModConfigSpec: a TOML config layout (night-config) with typed, validated values.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Builder collects values under pushed section paths, and build() hands them to the spec, which
 * fills an in-memory TOML config with their defaults. load then reads the file and corrects each
 * value through its ValueSpec. It rewrites the file when the file was missing or unreadable, when
 * a value was corrected, or when keys outside the spec were dropped.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    /** Current values: the defaults until load, then the (corrected) file contents. */
    private CommentedConfig data;
    @Nullable
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : this.values) {
            value.owner = this;
        }
        CommentedConfig defaults = newConfig();
        for (ConfigValue<?> value : this.values) {
            defaults.set(value.path, value.spec.getDefault());
        }
        applyComments(defaults);
        this.data = defaults;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host-facing (through ModConfig): reads the file, corrects it, writes it back when needed. */
    @Override
    public void load(Path file) {
        this.file = file;
        CommentedConfig read = null;
        boolean rewrite = true;
        if (Files.exists(file)) {
            try {
                read = newConfig();
                TomlFormat.instance().createParser().parse(file, read, ParsingMode.REPLACE,
                        FileNotFoundAction.THROW_ERROR);
                rewrite = false;
            } catch (RuntimeException e) {
                LOGGER.warn("Config file {} could not be read, rewriting it with defaults: {}", file, e.toString());
                read = null;
            }
        }
        CommentedConfig next = newConfig();
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            Object fixed = value.spec.correct(raw);
            if (read != null && !Objects.equals(fixed, raw)) {
                LOGGER.warn("Config value {} in {} was corrected from {} to {}", String.join(".", value.path), file,
                        raw, fixed);
                rewrite = true;
            }
            next.set(value.path, fixed);
        }
        if (read != null && !leafPaths(read, "").equals(leafPaths(next, ""))) {
            rewrite = true; // unknown keys are dropped
        }
        applyComments(next);
        data = next;
        loaded = true;
        if (rewrite) {
            save();
        }
    }

    /** Writes the current values to the file they were loaded from (nothing before load). */
    public void save() {
        // Before load this returns quietly and writes nothing, whereas NeoForge's save fails when
        // no loaded config is attached.
        if (file == null) {
            return;
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
    }

    private static CommentedConfig newConfig() {
        return TomlFormat.newConfig(LinkedHashMap::new);
    }

    private void applyComments(CommentedConfig config) {
        sectionComments.forEach((path, comment) -> {
            if (config.contains(path)) {
                config.setComment(path, comment);
            }
        });
        for (ConfigValue<?> value : values) {
            if (value.spec.comment != null) {
                config.setComment(value.path, value.spec.comment);
            }
        }
    }

    private static Set<String> leafPaths(UnmodifiableConfig config, String prefix) {
        Set<String> out = new HashSet<>();
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            Object v = entry.getValue();
            if (v instanceof UnmodifiableConfig sub) {
                out.addAll(leafPaths(sub, prefix + entry.getKey() + "."));
            } else {
                out.add(prefix + entry.getKey());
            }
        }
        return out;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** How one value is checked and corrected. */
    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;
        private final UnaryOperator<Object> corrector;
        @Nullable
        private final String comment;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, UnaryOperator<Object> corrector,
                @Nullable String comment) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.corrector = corrector;
            this.comment = comment;
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        public boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }

        /** The value itself when valid, else its correction (the default when it cannot be fixed). */
        public Object correct(@Nullable Object value) {
            if (test(value)) {
                return value;
            }
            Object fixed = value == null ? null : corrector.apply(value);
            return fixed != null && test(fixed) ? fixed : getDefault();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final ValueSpec spec;
        @Nullable
        ModConfigSpec owner;

        ConfigValue(List<String> path, ValueSpec spec) {
            this.path = List.copyOf(path);
            this.spec = spec;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        @Override
        public T get() {
            // Before load this returns the default set up by the constructor, whereas NeoForge's
            // ConfigValue.get throws an IllegalStateException while its config is not loaded yet.
            Object raw = owner == null ? null : owner.data.get(path);
            return fromRaw(raw == null ? spec.getDefault() : raw);
        }

        /** Changes the value in memory; save() writes it. */
        public void set(T value) {
            // Only a value outside a built spec is refused here, so a set before load changes the
            // default data; NeoForge also refuses set until a config is loaded.
            if (owner == null) {
                throw new IllegalStateException("Config value " + path + " is not part of a built spec");
            }
            owner.data.set(path, toRaw(value));
        }

        @SuppressWarnings("unchecked")
        T fromRaw(Object raw) {
            return (T) raw;
        }

        Object toRaw(T value) {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        Integer fromRaw(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        Double fromRaw(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, ValueSpec spec, Class<T> type) {
            super(path, spec);
            this.type = type;
        }

        @Override
        T fromRaw(Object raw) {
            return type.isInstance(raw) ? type.cast(raw) : Enum.valueOf(type, raw.toString());
        }

        @Override
        Object toRaw(T value) {
            return value.name(); // stored by name in the file
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        @Nullable
        private String comment;

        public Builder comment(String... lines) {
            this.comment = Arrays.stream(lines).map(l -> " " + l).collect(Collectors.joining("\n"));
            return this;
        }

        public Builder push(String path) {
            current.addAll(split(path));
            if (comment != null) {
                sectionComments.put(List.copyOf(current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "default");
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path),
                    spec(() -> defaultValue, type::isInstance, v -> null, null)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path),
                    spec(() -> defaultValue, v -> v instanceof Boolean, ModConfigSpec::parseBoolean, null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), spec(() -> defaultValue,
                    v -> v instanceof Integer i && i >= min && i <= max,
                    v -> v instanceof Number n && !Double.isNaN(n.doubleValue())
                            ? (Object) (int) Math.max(min, Math.min(max, n.longValue())) : null,
                    "Range: " + min + " ~ " + max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), spec(() -> defaultValue,
                    v -> v instanceof Double d && d >= min && d <= max,
                    v -> v instanceof Number n && !Double.isNaN(n.doubleValue())
                            ? (Object) Math.max(min, Math.min(max, n.doubleValue())) : null,
                    "Range: " + min + " ~ " + max)));
        }

        /** A list that must not be empty: an empty or non-list value falls back to the default. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // newElementSupplier is ignored here, whereas NeoForge keeps it to create new entries
            // for the list in its config screen.
            return list(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // The element supplier is ignored here too, as in the defineList overload above.
            return list(path, defaultValue, elementValidator, true);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            V[] constants = type.getEnumConstants();
            String allowed = Arrays.stream(constants).map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(fullPath(path), spec(defaultValue::name,
                    v -> v instanceof String s && Arrays.stream(constants).anyMatch(c -> c.name().equals(s)),
                    v -> Arrays.stream(constants).filter(c -> c.name().equalsIgnoreCase(v.toString().trim()))
                            .map(Enum::name).findFirst().orElse(null),
                    "Allowed Values: " + allowed), type));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private <T> ConfigValue<List<? extends T>> list(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator, boolean allowEmpty) {
            Predicate<Object> valid = v -> v instanceof List<?> l && (allowEmpty || !l.isEmpty())
                    && l.stream().allMatch(e -> e != null && elementValidator.test(e));
            UnaryOperator<Object> fix = v -> {
                if (!(v instanceof List<?> l)) {
                    return null;
                }
                List<Object> kept = new ArrayList<>(l);
                kept.removeIf(e -> e == null || !elementValidator.test(e));
                return kept;
            };
            return add(new ConfigValue<>(fullPath(path), spec(() -> defaultValue, valid, fix, null)));
        }

        private ValueSpec spec(Supplier<?> defaultSupplier, Predicate<Object> validator,
                UnaryOperator<Object> corrector, @Nullable String extraComment) {
            String text = comment;
            if (extraComment != null) {
                text = (text == null ? "" : text + "\n") + " " + extraComment;
            }
            comment = null;
            return new ValueSpec(defaultSupplier, validator, corrector, text);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    @Nullable
    private static Object parseBoolean(Object value) {
        String s = value.toString().trim().toLowerCase(Locale.ROOT);
        return s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null;
    }
}
