package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for Forge's ForgeConfigSpec: typed values with defaults and comments. Values cannot be
 * read until a file is loaded; loading puts every missing or invalid value back to its default,
 * writes the comments, and saves.
 */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /** Takes the loaded file, corrects it against the spec, and saves it when anything changed. */
    public void setConfig(CommentedConfig config) {
        this.config = config;
        boolean changed = false;
        // Keys the spec does not define stay in the file here, while Forge's correction removes
        // them.
        for (ConfigValue<?> value : values) {
            if (!value.isValid(config.get(value.path))) {
                config.set(value.path, value.storedDefault());
                changed = true;
            }
            changed |= comment(value.path, value.comment);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            changed |= comment(section.getKey(), section.getValue());
        }
        if (changed) {
            save();
        }
    }

    private boolean comment(List<String> path, String comment) {
        if (comment == null || Objects.equals(config.getComment(path), comment)) {
            return false;
        }
        config.setComment(path, comment);
        return true;
    }

    private void save() {
        if (config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {

        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue, comment));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T object = consumer.apply(this);
            return Pair.of(object, new ForgeConfigSpec(values, sectionComments));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T> {

        final List<String> path;
        final T defaultValue;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return read(spec.config.get(path));
        }

        /**
         * Each set saves the file at once, whereas Forge's set changes the value only in memory
         * and leaves saving to save().
         */
        public void set(T value) {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            spec.config.set(path, stored(value));
            spec.save();
        }

        abstract boolean isValid(Object raw);

        abstract T read(Object raw);

        Object stored(T value) {
            return value;
        }

        Object storedDefault() {
            return stored(defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {

        BooleanValue(List<String> path, Boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        boolean isValid(Object raw) {
            return raw instanceof Boolean;
        }

        @Override
        Boolean read(Object raw) {
            return (Boolean) raw;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {

        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        boolean isValid(Object raw) {
            // Names must match exactly here, while Forge's defineEnum accepts a name in any letter
            // case by default.
            if (raw == null) {
                return false;
            }
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(raw.toString())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        T read(Object raw) {
            return Enum.valueOf(defaultValue.getDeclaringClass(), raw.toString());
        }

        @Override
        Object stored(T value) {
            return value.name();
        }
    }
}
