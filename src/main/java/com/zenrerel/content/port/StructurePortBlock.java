/*
 * Block of a structure port, bound to one Structure that decides both which neighbours it joins
 * and which resources its block entity may expose. A neighbour change drops the block entity's
 * cached core, so the next request finds the core again. Tooltip keys are built from the structure
 * name. The block entity is always a StructurePortBlockEntity, and only the registered port type
 * gets a ticker.
 */
package com.zenrerel.content.port;

import com.enderio.core.common.blockentity.EnderBlockEntity;
import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.TooltipBlockItem;
import com.zenrerel.content.Tooltips;
import com.zenrerel.content.dish.SatelliteDishPlatingBlock;
import com.zenrerel.content.launchpad.LaunchPadBlock;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.QuarryPlatingBlock;
import com.zenrerel.content.radar.GroundRadarBlock;
import com.zenrerel.init.ModBlockEntities;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A port in a structure's frame or plating. It connects to its structure's blocks and exposes the
 * core's items, fluids and energy, as far as that structure has them.
 */
public class StructurePortBlock extends ConnectedFrameBlock implements EntityBlock, TooltipBlockItem.HasTooltip {
    /** The structures a port can belong to, and which resources each exposes. */
    public enum Structure {
        /**
         * The flags are items, fluids and energy, in that order. The block entity returns no
         * handler for a resource whose flag is false, so a satellite dish port offers energy only.
         */
        LAUNCH_PAD(true, true, true),
        LASER_QUARRY(true, true, true),
        SATELLITE_DISH(false, false, true);

        public final boolean items;
        public final boolean fluids;
        public final boolean energy;

        Structure(boolean items, boolean fluids, boolean energy) {
            this.items = items;
            this.fluids = fluids;
            this.energy = energy;
        }
    }

    private final Structure structure;

    public StructurePortBlock(Structure structure, BlockBehaviour.Properties properties) {
        super(properties);
        this.structure = structure;
    }

    public Structure getStructure() {
        return structure;
    }

    @Override
    protected boolean connectsTo(BlockState neighbour) {
        // Each structure has its own membership test. A launch pad port also joins the pad itself
        // and a ground radar, both matched by class rather than by the frame tag.
        return switch (this.structure) {
            case LAUNCH_PAD -> neighbour.is(LaunchPadBlockEntity.FRAME_BLOCKS)
                    || neighbour.getBlock() instanceof LaunchPadBlock
                    || neighbour.getBlock() instanceof GroundRadarBlock;
            case LASER_QUARRY -> QuarryPlatingBlock.isQuarryFloor(neighbour);
            case SATELLITE_DISH -> SatelliteDishPlatingBlock.isDishBase(neighbour);
        };
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // A neighbour change may alter the structure, so the cached core is dropped.
        if (level.getBlockEntity(pos) instanceof StructurePortBlockEntity port) {
            // Resetting the cache here means the next handler call searches again instead of
            // waiting out the recheck interval, since the structure may have changed.
            port.forgetCore();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public void appendTooltip(ItemStack stack, Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        // Locale.ROOT keeps the lower-casing the same whatever the system language, so
        // LASER_QUARRY becomes port.laser_quarry, with the detail key port.laser_quarry.place.
        String key = "port." + this.structure.name().toLowerCase(Locale.ROOT);
        tooltip.accept(Tooltips.line(key));
        if (Tooltips.details(flag, tooltip)) {
            tooltip.accept(Tooltips.line(key + ".place"));
            tooltip.accept(Tooltips.line("port.wrench"));
        }
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StructurePortBlockEntity(pos, state);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Any other type gets null and so no ticker. The cast to EnderBlockEntity relies on the
        // STRUCTURE_PORT type producing only entities of that kind.
        return blockEntityType == ModBlockEntities.STRUCTURE_PORT.get()
                ? (lvl, pos, st, be) -> EnderBlockEntity.tick(lvl, pos, st,
                        (EnderBlockEntity) be) : null;
    }
}
