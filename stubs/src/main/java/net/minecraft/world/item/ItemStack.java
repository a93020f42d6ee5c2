// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A count of an item with data components. The stack keeps only what differs from the item's
 * defaults (its patch): a set value, or a removed default. Saving writes the item id, the count
 * and the patch.
 */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** Writes a component patch as a map of "id" to value and "!id" to {} for a removed default. */
    private static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> patch, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) {
                    continue;
                }
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) {
                    return DataResult.error(() -> "Unregistered component " + type);
                }
                if (entry.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString("!" + id), ops.createMap(java.util.stream.Stream.empty())));
                } else {
                    DataResult<T> value = encodeValue(type, entry.getValue().get(), ops);
                    if (value.error().isPresent()) {
                        return DataResult.error(() -> "Component " + id + ": " + value.error().get().message());
                    }
                    entries.add(Pair.of(ops.createString(id.toString()), value.getOrThrow()));
                }
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<DataComponentType<?>, Optional<?>> patch = new HashMap<>();
                for (Pair<T, T> entry : stream.toList()) {
                    DataResult<String> key = ops.getStringValue(entry.getFirst());
                    if (key.error().isPresent()) {
                        return DataResult.error(() -> "Component key is not a string");
                    }
                    String name = key.getOrThrow();
                    boolean removed = name.startsWith("!");
                    Identifier id = Identifier.parse(removed ? name.substring(1) : name);
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "Unknown component " + id);
                    }
                    if (removed) {
                        patch.put(type, Optional.empty());
                    } else {
                        DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                        if (value.error().isPresent()) {
                            return DataResult.error(() -> "Component " + id + ": " + value.error().get().message());
                        }
                        patch.put(type, Optional.of(value.getOrThrow()));
                    }
                }
                return DataResult.success(Pair.of(patch, input));
            });
        }
    };

    /** A non-empty stack: {id, count, components}. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack not allowed");
            }
            Map<T, T> map = new java.util.LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put(ops.createString("count"), ops.createInt(stack.getCount()));
            if (!stack.patch.isEmpty()) {
                DataResult<T> components = PATCH_CODEC.encodeStart(ops, stack.patch);
                if (components.error().isPresent()) {
                    return DataResult.error(() -> components.error().get().message());
                }
                map.put(ops.createString("components"), components.getOrThrow());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T idValue = map.get("id");
                if (idValue == null) {
                    return DataResult.error(() -> "No item id");
                }
                DataResult<String> idString = ops.getStringValue(idValue);
                if (idString.error().isPresent()) {
                    return DataResult.error(() -> "Item id is not a string");
                }
                Identifier id = Identifier.parse(idString.getOrThrow());
                Item item = BuiltInRegistries.ITEM.getValue(id);
                if (item == null || item == Items.AIR) {
                    return DataResult.error(() -> "Unknown or empty item " + id);
                }
                T countValue = map.get("count");
                int count = countValue == null ? 1 : ops.getNumberValue(countValue, 1).intValue();
                if (count < 1 || count > 99) {
                    return DataResult.error(() -> "Bad item count " + count);
                }
                ItemStack stack = new ItemStack(item, count);
                T components = map.get("components");
                if (components != null) {
                    DataResult<Map<DataComponentType<?>, Optional<?>>> patch = PATCH_CODEC.parse(ops, components);
                    if (patch.error().isPresent()) {
                        return DataResult.error(() -> patch.error().get().message());
                    }
                    stack.patch.putAll(patch.getOrThrow());
                }
                return DataResult.success(Pair.of(stack, input));
            });
        }
    };

    /** Like {@link #CODEC}, but an empty stack is written as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(java.util.stream.Stream.empty())) : CODEC.encode(stack, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            boolean empty = ops.getMapValues(input).result().map(values -> values.findAny().isEmpty()).orElse(false);
            return empty ? DataResult.success(Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }
    };

    /** Same as {@link #CODEC}: a stack read from data must be a real one. */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    /**
     * Minecraft writes stacks to the network in a compact binary form (count, item, component
     * patch); this stub sends the data-codec form through the registry ops instead.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(OPTIONAL_CODEC);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.patch = new HashMap<>();
    }

    // ---- item and count --------------------------------------------------------------------

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Caps the count at {@code max}. */
    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    /** Takes {@code amount} (at most the whole count) off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    /** Uses up {@code amount}, unless the entity has infinite materials. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getMaxStackSize() {
        // Minecraft reads this from the stack's max stack size component, so one stack can
        // override it; here it always comes from the item.
        return isEmpty() ? 1 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public Rarity getRarity() {
        // Minecraft reads the rarity component and raises it one step for an enchanted stack
        // (common and uncommon to rare, rare to epic); this stub gives the item's rarity
        // unchanged.
        return getItem().getRarity();
    }

    public Component getHoverName() {
        // Minecraft shows a custom name component ahead of the item's name; this stub always uses
        // the item's name.
        return getItem().getName(this);
    }

    // ---- damage ----------------------------------------------------------------------------

    public boolean isDamageableItem() {
        // Minecraft also needs the damage component present and no unbreakable component; this
        // stub checks only the item's max damage.
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        // Minecraft reads the max damage component of the stack; this stub asks the item.
        return getItem().getMaxDamage();
    }

    // ---- data components -------------------------------------------------------------------

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> value = patch.get(type);
        if (value != null) {
            return (T) value.orElse(null);
        }
        return isEmpty() ? null : item.defaultComponent(type);
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component, returning the old value; null removes it. */
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            return remove(type);
        }
        T old = get(type);
        if (this != EMPTY) {
            if (!isEmpty() && Objects.equals(item.defaultComponent(type), value)) {
                patch.remove(type);
            } else {
                patch.put(type, Optional.of(value));
            }
        }
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T value = updater.apply(getOrDefault(type, fallback));
        set(type, value);
        return value;
    }

    /** Removes a component (a default is masked), returning the old value. */
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) {
            if (!isEmpty() && item.defaultComponent(type) != null) {
                patch.put(type, Optional.empty());
            } else {
                patch.remove(type);
            }
        }
        return old;
    }

    /** The stack's components: the item's defaults with the stack's patch over them. */
    @Override
    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        if (!isEmpty()) {
            builder.addAll(item.components());
        }
        patch.forEach((type, value) -> putUnchecked(builder, type, value.orElse(null)));
        return builder.build();
    }

    /** Sets every component of the map on this stack. */
    public void applyComponents(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) {
            setUnchecked(this, type, components.get(type));
        }
    }

    /** What this stack changes from its item's defaults. */
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                setUnchecked(builder, type, value.get());
            } else {
                builder.remove(type);
            }
        });
        return builder.build();
    }

    /** Applies a patch: its values are set, its removals removed. */
    public void applyComponents(DataComponentPatch components) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : components.entrySet()) {
            if (entry.getValue().isPresent()) {
                setUnchecked(this, entry.getKey(), entry.getValue().get());
            } else {
                remove(entry.getKey());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentPatch.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    @SuppressWarnings("unchecked")
    static <T> void putUnchecked(DataComponentMap.Builder builder, DataComponentType<T> type, @Nullable Object value) {
        builder.set(type, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(ItemStack stack, DataComponentType<T> type, @Nullable Object value) {
        stack.set(type, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<V> encodeValue(DataComponentType<T> type, Object value, DynamicOps<V> ops) {
        return type.codec().encodeStart(ops, (T) value);
    }

    // ---- enchantments ----------------------------------------------------------------------

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /** Adds the enchantment, keeping a higher level already on the stack. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        // Minecraft writes an enchanted book's enchantments to its stored enchantments component;
        // this stub always uses the enchantments component.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean hasFoil() {
        // Minecraft first honours an enchantment glint override component; this stub always asks
        // the item.
        return getItem().isFoil(this);
    }

    // ---- use -------------------------------------------------------------------------------

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft first refuses a player without build rights unless the stack's can-place-on
        // predicate allows the block, and awards the item-used stat on success; this stub only
        // calls the item.
        return getItem().useOn(context);
    }

    /** NeoForge: the item's hook before the clicked block's use. */
    public InteractionResult onItemUseFirst(UseOnContext context) {
        return getItem().onItemUseFirst(this, context);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    /** NeoForge: asks the item capability's providers for this stack. */
    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    /** NeoForge: asks the item capability's providers for this stack, with a context. */
    @Nullable
    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    /** The tooltip: the name, then the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Minecraft also adds enchantments, attribute modifiers, lore and, with advanced tooltips,
        // durability and the item id; this stub gives only the name and the item's own lines
        // before the event.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName().copy().withStyle(getRarity().color()));
        // Minecraft passes the stack's tooltip display component; this stub always passes the
        // default.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- comparisons -----------------------------------------------------------------------

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.patch.equals(b.patch);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : 31 * stack.item.hashCode() + stack.patch.hashCode();
    }

    public static int hashStackList(List<ItemStack> stacks) {
        int hash = 0;
        for (ItemStack stack : stacks) {
            hash = hash * 31 + hashItemAndComponents(stack) + stack.getCount();
        }
        return hash;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : " " + patch);
    }
}
