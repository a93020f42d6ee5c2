// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.core.common.blockentity.EnderBlockEntity;
import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitConnection;
import com.enderio.enderio.api.conduits.ConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.init.EIOBlockEntities;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A block holding conduits. Bundles next to each other that hold the same conduit form its
 * network; each side facing another block is a connection with its own config.
 */
public class ConduitBundleBlockEntity extends EnderBlockEntity {
    /** One saved link: conduit, side and settings. */
    private record SavedLink(ResourceKey<Conduit<?, ?>> conduit, Direction side, boolean insert, boolean extract, int redstone) {
        static final Codec<SavedLink> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.codec(EnderIORegistries.Keys.CONDUIT).fieldOf("conduit").forGetter(SavedLink::conduit),
                Direction.CODEC.fieldOf("side").forGetter(SavedLink::side),
                Codec.BOOL.fieldOf("insert").forGetter(SavedLink::insert),
                Codec.BOOL.fieldOf("extract").forGetter(SavedLink::extract),
                Codec.INT.fieldOf("redstone").forGetter(SavedLink::redstone)
        ).apply(i, SavedLink::new));
    }

    /** The conduits held, in the order they were added, with each one's side configs. */
    private final Map<ResourceKey<Conduit<?, ?>>, EnumMap<Direction, ConnectionConfig>> conduits = new LinkedHashMap<>();
    /** The game time each conduit's network was last run, by whichever of its bundles ticked first. */
    private final Map<ResourceKey<Conduit<?, ?>>, Long> tickedAt = new java.util.HashMap<>();
    /** Links read from a save, applied once the conduit registry can be reached. */
    private List<SavedLink> pendingLinks = List.of();

    public ConduitBundleBlockEntity(BlockPos pos, BlockState state) {
        super(EIOBlockEntities.CONDUIT_BUNDLE.get(), pos, state);
    }

    private static ResourceKey<Conduit<?, ?>> key(Holder<Conduit<?, ?>> conduit) {
        return conduit.unwrapKey().orElseThrow(() -> new IllegalArgumentException("Unregistered conduit " + conduit));
    }

    public boolean hasConduit(ResourceKey<Conduit<?, ?>> conduit) {
        return conduits.containsKey(conduit);
    }

    /** Adds the conduit to this bundle; returns false when it already holds it. */
    public boolean addConduit(Holder<Conduit<?, ?>> conduit, Direction primaryConnectionSide, @Nullable Player player) {
        if (conduits.putIfAbsent(key(conduit), new EnumMap<>(Direction.class)) != null) return false;
        setChanged();
        sync();
        return true;
    }

    /** The config of the conduit's link on {@code side} (a new link gets the conduit's default); null when the conduit is not here. */
    @Nullable
    public ConnectionConfig getConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side) {
        EnumMap<Direction, ConnectionConfig> sides = conduits.get(key(conduit));
        return sides == null ? null : sides.computeIfAbsent(side, s -> conduit.value().defaultConnectionConfig());
    }

    public void setConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side, ConnectionConfig config) {
        EnumMap<Direction, ConnectionConfig> sides = conduits.get(key(conduit));
        if (sides == null) return;
        sides.put(side, config);
        setChanged();
        sync();
    }

    private void sync() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Nullable
    private Conduit<?, ?> resolve(ResourceKey<Conduit<?, ?>> key) {
        if (level == null) return null;
        Optional<Holder.Reference<Conduit<?, ?>>> holder = level.registryAccess()
                .lookupOrThrow(EnderIORegistries.Keys.CONDUIT).get(key);
        return holder.map(Holder::value).orElse(null);
    }

    private void applyPendingLinks() {
        for (SavedLink link : pendingLinks) {
            Conduit<?, ?> conduit = resolve(link.conduit());
            EnumMap<Direction, ConnectionConfig> sides = conduits.get(link.conduit());
            if (conduit != null && sides != null) {
                sides.put(link.side(), conduit.createConfig(link.insert(), link.extract(), RedstoneControl.byOrdinal(link.redstone())));
            }
        }
        pendingLinks = List.of();
    }

    /**
     * Each network is run once per tick, by the first of its bundles to tick: it gathers every
     * link of the network to a block and lets the conduit move its resource between them.
     */
    @Override
    public void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!pendingLinks.isEmpty()) applyPendingLinks();
        for (ResourceKey<Conduit<?, ?>> key : List.copyOf(conduits.keySet())) {
            Conduit<?, ?> conduit = resolve(key);
            if (conduit == null) continue;
            long now = serverLevel.getGameTime();
            if (Long.valueOf(now).equals(tickedAt.get(key))) continue;
            List<ConduitBundleBlockEntity> network = network(key);
            network.forEach(bundle -> bundle.tickedAt.put(key, now));
            tickNetwork(serverLevel, conduit, key, network);
        }
    }

    /** The bundles holding {@code key} that are joined to this one, this one first. */
    private List<ConduitBundleBlockEntity> network(ResourceKey<Conduit<?, ?>> key) {
        List<ConduitBundleBlockEntity> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Deque<ConduitBundleBlockEntity> queue = new ArrayDeque<>();
        queue.add(this);
        seen.add(worldPosition);
        while (!queue.isEmpty()) {
            ConduitBundleBlockEntity bundle = queue.poll();
            found.add(bundle);
            for (Direction side : Direction.values()) {
                BlockPos next = bundle.worldPosition.relative(side);
                if (seen.contains(next) || !level.isLoaded(next)) continue;
                if (level.getBlockEntity(next) instanceof ConduitBundleBlockEntity other && other.hasConduit(key)) {
                    seen.add(next);
                    queue.add(other);
                }
            }
        }
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickNetwork(ServerLevel serverLevel, Conduit<?, ?> conduit, ResourceKey<Conduit<?, ?>> key,
            List<ConduitBundleBlockEntity> network) {
        List<ConduitConnection<ConnectionConfig>> links = new ArrayList<>();
        for (ConduitBundleBlockEntity bundle : network) {
            for (Direction side : Direction.values()) {
                BlockPos target = bundle.worldPosition.relative(side);
                if (!serverLevel.isLoaded(target)) continue;
                if (serverLevel.getBlockEntity(target) instanceof ConduitBundleBlockEntity other && other.hasConduit(key)) continue;
                if (!conduit.canConnectTo(serverLevel, target, side.getOpposite())) continue;
                EnumMap<Direction, ConnectionConfig> sides = bundle.conduits.get(key);
                ConnectionConfig config = sides.computeIfAbsent(side, s -> conduit.defaultConnectionConfig());
                links.add(new ConduitConnection<>(bundle.worldPosition, side, config));
            }
        }
        if (!links.isEmpty()) ((Conduit) conduit).tickNetwork(serverLevel, (List) links);
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput output) {
        super.saveAdditionalSynced(output);
        output.store("Conduits", ResourceKey.codec(EnderIORegistries.Keys.CONDUIT).listOf(), List.copyOf(conduits.keySet()));
        List<SavedLink> links = new ArrayList<>(pendingLinks);
        conduits.forEach((key, sides) -> sides.forEach((side, config) -> links.add(new SavedLink(key, side,
                config.isInsert(), config.isExtract(), config.extractRedstoneControl().ordinal()))));
        output.store("Links", SavedLink.CODEC.listOf(), links);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        conduits.clear();
        input.read("Conduits", ResourceKey.codec(EnderIORegistries.Keys.CONDUIT).listOf())
                .ifPresent(keys -> keys.forEach(key -> conduits.put(key, new EnumMap<>(Direction.class))));
        pendingLinks = input.read("Links", SavedLink.CODEC.listOf()).orElse(List.of());
    }
}
