// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A capability of item stacks, with a context. It keeps the providers registered per item through
 * {@link RegisterCapabilitiesEvent#registerItem}; {@code ItemStack.getCapability} asks it.
 */
public final class ItemCapability<T, C> {
    private static final Map<Identifier, ItemCapability<?, ?>> CREATED = new HashMap<>();

    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new IdentityHashMap<>();

    private ItemCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of this name, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> cap = CREATED.computeIfAbsent(name, n -> new ItemCapability<>(n, typeClass, contextClass));
        if (cap.typeClass != typeClass || cap.contextClass != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
        }
        return (ItemCapability<T, C>) cap;
    }

    /** A capability without a context. */
    public static <T> ItemCapability<T, @Nullable Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public Identifier name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    /** The capability of the stack: its item's providers, the first non-null answer wins. */
    public @Nullable T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) {
            return null;
        }
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}
