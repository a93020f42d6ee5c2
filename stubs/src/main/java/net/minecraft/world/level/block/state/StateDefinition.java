// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * All states of one owner. The states are laid out as a mixed-radix table over the properties'
 * value lists, so a state's sibling for another value is found by index arithmetic.
 */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Property<?>, Integer> propertyIndex = new IdentityHashMap<>();
    private final int[] strides;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.strides = new int[properties.size()];
        int count = 1;
        for (int i = properties.size() - 1; i >= 0; i--) {
            strides[i] = count;
            count *= properties.get(i).getPossibleValues().size();
            propertyIndex.put(properties.get(i), i);
        }
        List<S> all = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                List<?> possible = properties.get(i).getPossibleValues();
                values.put(properties.get(i), (Comparable<?>) possible.get(index / strides[i] % possible.size()));
            }
            S state = factory.create(owner, values);
            state.definition = this;
            state.index = index;
            all.add(state);
        }
        this.states = List.copyOf(all);
    }

    S sibling(int index, Property<?> property, Object value) {
        int i = propertyIndex.get(property);
        List<?> possible = property.getPossibleValues();
        int to = possible.indexOf(value);
        if (to < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        int from = index / strides[i] % possible.size();
        return states.get(index + (to - from) * strides[i]);
    }

    public S any() { return states.getFirst(); }

    @Override
    public String toString() { return "StateDefinition{owner=" + owner + ", properties=" + properties + "}"; }

    /** Makes one state from its owner and its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        /**
         * Properties keep the order they were added in, while Minecraft sorts them by name, so the
         * order of the states list can differ.
         */
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (!NAME_PATTERN.matcher(property.getName()).matches()) {
                    throw new IllegalArgumentException(owner + " has invalidly named property: " + property.getName());
                }
                if (property.getPossibleValues().size() <= 1) {
                    throw new IllegalArgumentException(owner + " attempted use property " + property.getName() + " with <= 1 possible values");
                }
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            // The defaultState function is ignored here, while Minecraft uses it for the default
            // state that its state codec decodes to.
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
