// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config: values by dotted path, each with a default and a check. No file is written here, so
 * the values start at their defaults; {@link ConfigValue#set} changes one as a server admin would
 * in the config file.
 */
public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {
    }

    /** Builds a spec: {@code push}/{@code pop} sections and define values in them. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments the next value or section (comments only go to the config file, which is not written here). */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without push()");
            }
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + value.getPath() + " is defined twice");
                }
            }
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        /** A value that must be one of the given ones. */
        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> acceptable) {
            List<T> allowed = List.copyOf(acceptable);
            return add(new ConfigValue<>(path(name), defaultValue, allowed::contains));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Sections left open: " + path);
            }
            return new ModConfigSpec();
        }
    }

    /** One config value; it starts at its default. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Predicate<Object> check;
        private T value;

        @SuppressWarnings("unchecked")
        ConfigValue(List<String> path, T defaultValue, Predicate<? super T> check) {
            this.path = path;
            this.check = v -> check.test((T) v);
            if (!this.check.test(defaultValue)) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is not valid");
            }
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        /** Sets the value; one the config would refuse (out of range, not in the list) is an error. */
        public void set(T value) {
            if (value == null || !check.test(value)) {
                throw new IllegalArgumentException("Invalid value " + value + " for " + String.join(".", path));
            }
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, v -> true);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v >= min && v <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, v -> v >= min && v <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
