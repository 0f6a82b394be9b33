// Stand-in for Forge's ForgeConfigSpec: the values a mod defines, with defaults, comments, ranges and validators,
// kept in a TOML file (night-config) that is read, corrected and written as Forge does.
package net.minecraftforge.common;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;
    private byte[] lastSeen;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** The loader's call: reads the file (written with the defaults when missing, rewritten when corrected). */
    public void load(Path file) {
        this.file = file;
        byte[] bytes = read(file);
        boolean correct = bytes != null;
        UnmodifiableConfig config = null;
        try {
            config = bytes == null ? null : TomlFormat.instance().createParser().parse(new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException exception) {
            // Forge backs an unparsable file up before recreating it; here the warning is the only
            // trace, since the null config then fails every value and the file is overwritten with
            // defaults.
            LoggerFactory.getLogger(ForgeConfigSpec.class).warn("{} is not TOML: {}", file, exception.getMessage());
        }
        for (ConfigValue<?> value : values) {
            Object raw = value.getPath().stream().reduce((Object) config, (node, key) -> node instanceof UnmodifiableConfig table
                    ? table.valueMap().get(key) : null, (x, y) -> y);
            if (!value.accept(raw)) {
                // Any rejected value goes back to its default, whereas Forge clamps a number of
                // the right type that lies out of range to the nearer bound.
                value.reset();
                if (config != null) {
                    LoggerFactory.getLogger(ForgeConfigSpec.class).warn("Config entry {} in {} was {}; corrected to its default, {}",
                            String.join(".", value.getPath()), file.getFileName(), raw == null ? "missing" : "'" + raw + "'", value.getDefault());
                }
                correct = false;
            }
        }
        if (correct) {
            lastSeen = bytes;
        } else {
            save();
        }
    }

    /** True, after reading it again, when the file changed on disk since it was last read or written. */
    public boolean reloadIfChanged() {
        if (file == null || Arrays.equals(read(file), lastSeen)) {
            return false;
        }
        load(file);
        return true;
    }

    /** Writes the current values with the builder's comments to the spec's file (once loaded). */
    public void save() {
        if (file == null) {
            return;
        }
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.getPath(), value.get());
            config.setComment(value.getPath(), value.getComment().isEmpty() ? null : value.getComment());
        }
        sectionComments.forEach((path, comment) -> config.setComment(path, comment.isEmpty() ? null : comment));
        StringWriter text = new StringWriter();
        TomlFormat.instance().createWriter().write(config, text);
        lastSeen = text.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, lastSeen);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static byte[] read(Path file) {
        try {
            return Files.exists(file) ? Files.readAllBytes(file) : null;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sectionComments.put(List.copyOf(path), String.join("\n", comment));
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V, C extends ConfigValue<V>> C add(C value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), String.join("\n", comment), defaultValue, value -> value instanceof Boolean));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // This always writes both bounds, while Forge writes only "> min" or "< max" when the
            // other bound is the type's extreme.
            return add(new IntValue(path(name), String.join("\n", comment) + "\nRange: " + min + " ~ " + max, defaultValue,
                    value -> value instanceof Integer number && number >= min && number <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), String.join("\n", comment) + "\nRange: " + min + " ~ " + max, defaultValue,
                    value -> value instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // One bad element resets the whole list to its default here, whereas Forge removes
            // only the elements its validator rejects.
            return add(new ConfigValue<>(path(name), String.join("\n", comment), defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultValue;
        }

        public boolean test(Object candidate) {
            return validator.test(candidate);
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /** Takes a value read from the file when the validator accepts it (numbers of a double value as doubles). */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            if (raw == null || !validator.test(raw)) {
                return false;
            }
            value = (T) (defaultValue instanceof Double ? (Object) ((Number) raw).doubleValue()
                    : raw instanceof List<?> list ? List.copyOf(list) : raw);
            return true;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, Boolean defaultValue, Predicate<Object> validator) {
            super(path, comment, defaultValue, validator);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, Integer defaultValue, Predicate<Object> validator) {
            super(path, comment, defaultValue, validator);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, Double defaultValue, Predicate<Object> validator) {
            super(path, comment, defaultValue, validator);
        }
    }
}
