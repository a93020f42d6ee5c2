// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade's part in the stand-in game: holds what plugins registered and builds the tooltip of a
 * looked-at block - the server providers write their data, the client components read it.
 */
public final class JadeRuntime implements IWailaCommonRegistration, IWailaClientRegistration {
    private record DataEntry(IServerDataProvider<BlockAccessor> provider, Class<?> target) {
    }

    private record ComponentEntry(IBlockComponentProvider provider, Class<? extends Block> target) {
    }

    /** Every option on. */
    private static final IPluginConfig CONFIG = key -> true;

    private final List<DataEntry> dataProviders = new ArrayList<>();
    private final List<ComponentEntry> components = new ArrayList<>();

    /** Loads the plugins: both their common and their client parts. */
    public static JadeRuntime load(List<? extends IWailaPlugin> plugins) {
        JadeRuntime runtime = new JadeRuntime();
        // Both the common and the client parts of every plugin are registered on each load,
        // whereas Jade calls registerClient only on the client side.
        plugins.forEach(plugin -> plugin.register(runtime));
        plugins.forEach(plugin -> plugin.registerClient(runtime));
        return runtime;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntityClass) {
        dataProviders.add(new DataEntry(dataProvider, blockOrBlockEntityClass));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(new ComponentEntry(provider, blockClass));
    }

    /** Server side: the data every matching provider writes for the block at {@code pos}. */
    public CompoundTag serverData(Level serverLevel, Player player, BlockPos pos) {
        CompoundTag data = new CompoundTag();
        BlockAccessor accessor = accessor(serverLevel, player, pos, new CompoundTag());
        BlockEntity blockEntity = accessor.getBlockEntity();
        dataProviders.stream()
                .filter(entry -> entry.target().isInstance(blockEntity) || entry.target().isInstance(accessor.getBlock()))
                .map(DataEntry::provider).distinct()
                .sorted(Comparator.comparingInt(provider -> provider.getDefaultPriority()))
                .forEach(provider -> provider.appendServerData(data, accessor));
        return data;
    }

    /** Client side: the tooltip lines for the block at {@code pos}, given the server's data. */
    public List<Component> tooltip(Level clientLevel, Player player, BlockPos pos, CompoundTag serverData) {
        BlockAccessor accessor = accessor(clientLevel, player, pos, serverData);
        SimpleTooltip tooltip = new SimpleTooltip();
        tooltip.add(accessor.getBlock().getName());
        // Each component gets CONFIG, whose get answers true for every key, so every option reads
        // as on; in Jade the player's settings decide, and options they have turned off read
        // false.
        components.stream()
                .filter(entry -> entry.target().isInstance(accessor.getBlock()))
                .map(ComponentEntry::provider).distinct()
                .sorted(Comparator.comparingInt(provider -> provider.getDefaultPriority()))
                .forEach(provider -> provider.appendTooltip(tooltip, accessor, CONFIG));
        return tooltip.getLines();
    }

    private static BlockAccessor accessor(Level level, Player player, BlockPos pos, CompoundTag data) {
        return new BlockAccessor(level, player, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false), data);
    }
}
