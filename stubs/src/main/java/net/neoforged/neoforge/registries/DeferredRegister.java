// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects a mod's entries for one registry and registers them when the {@link RegisterEvent} of
 * that registry is posted on the mod bus it was given.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<Identifier, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;
    private boolean filled;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        return register(name, key -> sup.get());
    }

    /** Adds an entry made from its id when the registry is filled. */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> func) {
        if (filled) {
            throw new IllegalStateException("Cannot add " + name + " after the registry was filled");
        }
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        if (entries.putIfAbsent(holder, func) != null) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        return DeferredHolder.create(registryKey, id);
    }

    /** Attaches this register to the mod bus; its entries are registered when the registry is filled. */
    public void register(IEventBus bus) {
        if (registered) {
            throw new IllegalStateException("Already attached to a bus");
        }
        registered = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        filled = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Function<Identifier, ? extends T>> entry : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) entry.getKey();
            T value = entry.getValue().apply(holder.getId());
            event.register(registryKey, holder.getId(), () -> value);
            holder.bind(value);
        }
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }

    /** A register of blocks, which hands each block its properties with its id set. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> registerBlock(String name,
                Function<BlockBehaviour.Properties, ? extends B> func, Supplier<BlockBehaviour.Properties> props) {
            return (DeferredBlock<B>) this.<B>register(name,
                    id -> func.apply(props.get().setId(ResourceKey.create(Registries.BLOCK, id))));
        }

        @Override
        protected <I extends Block> DeferredHolder<Block, I> createHolder(
                ResourceKey<? extends Registry<Block>> registryKey, Identifier id) {
            return new DeferredBlock<>(ResourceKey.create(registryKey, id));
        }
    }

    /** A register of items, which hands each item its properties with its id set. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> registerItem(String name,
                Function<Item.Properties, ? extends I> func, Supplier<Item.Properties> props) {
            return (DeferredItem<I>) this.<I>register(name,
                    id -> func.apply(props.get().setId(ResourceKey.create(Registries.ITEM, id))));
        }

        /** The operator adjusts fresh properties. */
        public <I extends Item> DeferredItem<I> registerItem(String name,
                Function<Item.Properties, ? extends I> func, UnaryOperator<Item.Properties> props) {
            return registerItem(name, func, () -> props.apply(new Item.Properties()));
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            Function<Item.Properties, Item> plain = Item::new;
            Supplier<Item.Properties> props = Item.Properties::new;
            return registerItem(name, plain, props);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(
                ResourceKey<? extends Registry<Item>> registryKey, Identifier id) {
            return new DeferredItem<>(ResourceKey.create(registryKey, id));
        }
    }
}
