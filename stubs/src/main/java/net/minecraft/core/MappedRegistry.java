// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The plain registry: entries in registration order (their index is the numeric id), found by
 * id, key or value. Tags are bound by {@link #bindTags}, which the tag loader calls.
 */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This stub has no frozen state, so registering always succeeds after setup, unlike Minecraft,
     * which throws once the registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> holder = Holder.Reference.createStandAlone(entryKey);
        holder.bindKey(entryKey);
        holder.bindValue(value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.identifier(), holder);
        byKey.put(entryKey, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Replaces every tag of this registry with {@code newTags}; each holder learns its tags. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        tags.values().forEach(named -> named.bind(List.of()));
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            tags.computeIfAbsent(e.getKey(), HolderSet.Named::new).bind(e.getValue());
            for (Holder<T> holder : e.getValue()) {
                // This stub silently leaves out direct holders, so they get no tags, unlike
                // Minecraft, which throws when a tag contains a direct holder.
                if (holder instanceof Holder.Reference<T> ref) perHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(e.getKey());
            }
        }
        for (Holder.Reference<T> ref : byId) ref.bindTags(perHolder.getOrDefault(ref, Set.of()));
    }

    /** Adds one tag (keeping the others). */
    public synchronized void bindTag(TagKey<T> tag, Collection<? extends Holder<T>> members) {
        Map<TagKey<T>, List<Holder<T>>> all = new LinkedHashMap<>();
        tags.forEach((k, v) -> all.put(k, v.stream().toList()));
        all.put(tag, List.copyOf(members));
        bindTags(all);
    }

    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? IdMap.DEFAULT : id;
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    public int size() {
        return byId.size();
    }

    public boolean isEmpty() {
        return byId.isEmpty();
    }

    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = entryKey == null ? null : byKey.get(entryKey);
        return holder == null ? null : holder.value();
    }

    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<Holder.Reference<T>> get(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byLocation.keySet());
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.stream().map(h -> (Map.Entry<ResourceKey<T>, T>) new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public Set<ResourceKey<T>> registryKeySet() {
        return java.util.Collections.unmodifiableSet(byKey.keySet());
    }

    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream();
    }

    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
