/*
 * Tiered variant of the structure port. Its TIER state is taken from the horizontal neighbours at
 * placement, on every horizontal neighbour update, and again by the block entity's periodic
 * recheck. tierAround prefers adjacent plating of the same structure over adjacent tiered ports,
 * so a row of ports can pass a tier along from one plated end.
 */
package com.zenrerel.content.port;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/** A structure port whose block state carries the tier of the plating beside it. */
public class TieredPortBlock extends StructurePortBlock {
    /** The tier taken from the neighbouring plating. */
    public static final EnumProperty<QuarryTier> TIER = EnumProperty.create("tier", QuarryTier.class);

    /**
     * Fixed search order of north, east, south, west, which decides which plating wins when
     * several tiers touch the port.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    public TieredPortBlock(StructurePortBlock.Structure structure, BlockBehaviour.Properties properties) {
        super(structure, properties);
        registerDefaultState(defaultBlockState().setValue(TIER, QuarryTier.BASIC));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TIER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return super.getStateForPlacement(context)
                .setValue(TIER, tierAround(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        state = super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        // Vertical changes are ignored because tierAround reads only horizontal neighbours. The
        // parent's update has already dropped the cached core.
        if (direction.getAxis().isHorizontal()) {
            state = state.setValue(TIER, tierAround(level, pos));
        }
        return state;
    }

    /**
     * The tier from the horizontal neighbours: the first tiered plating of this port's structure wins,
     * otherwise the tier of an adjacent port of the same structure, otherwise basic.
     */
    public QuarryTier tierAround(LevelReader level, BlockPos pos) {
        // Only the first matching port seen is kept, but any plating, even on a later side, beats
        // it. Example: a port to the north and plating to the east gives the plating's tier.
        QuarryTier fromPort = null;
        for (Direction side : SIDES) {
            BlockState neighbour = level.getBlockState(pos.relative(side));
            QuarryTier tier = platingTier(neighbour);
            if (tier != null) {
                return tier;
            }
            if (fromPort == null
                    && neighbour.getBlock() instanceof TieredPortBlock port
                    && port.getStructure() == getStructure()) {
                fromPort = neighbour.getValue(TIER);
            }
        }
        // Falls back to BASIC, which is also the default state, when nothing around carries a
        // tier.
        return fromPort != null ? fromPort : QuarryTier.BASIC;
    }

    /** The tier of the block as plating of this port's structure, or null if it is none. */
    @Nullable
    private QuarryTier platingTier(BlockState state) {
        return switch (getStructure()) {
            case LASER_QUARRY -> ModBlocks.quarryFloorTier(state);
            case SATELLITE_DISH -> ModBlocks.dishFrameTier(state);
            // A launch pad has no tiered plating here, so its ports take a tier only from
            // neighbouring ports, or else default to BASIC.
            case LAUNCH_PAD -> null;
        };
    }
}
