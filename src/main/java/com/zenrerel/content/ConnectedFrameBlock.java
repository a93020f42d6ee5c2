/*
 * Keeps four boolean block-state properties, one per horizontal face, in step with the
 * neighbouring blocks. Placement sets all four from the blocks around the new position, and
 * updateShape resets one face whenever the neighbour on that side changes. Both paths ask the
 * subclass's connectsTo, so a variant changes what it joins through that one method. The
 * properties are looked up through PipeBlock's direction map, which works because they are
 * PipeBlock's own objects.
 */
package com.zenrerel.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A frame or plating block whose four horizontal faces record whether the block beside them
 * belongs to the same structure, so the model can join neighbouring blocks seamlessly. Each
 * variant says what it joins in {@link #connectsTo}.
 */
public abstract class ConnectedFrameBlock extends Block {
    /**
     * The very objects of PipeBlock's direction properties, so PipeBlock.PROPERTY_BY_DIRECTION finds
     * each face by its direction (the ground radar sets them that way).
     */
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;

    /**
     * The four faces that placement checks, in the order the properties are listed; up and down
     * are left out because they have no property.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    protected ConnectedFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A boolean property's first value is true, so every face is set to false by hand: a lone
        // frame block joins nothing.
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Subclasses call super first and then add their own properties.
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    /** Whether a block beside this one belongs to the same structure, so the face between them joins. */
    protected abstract boolean connectsTo(BlockState neighbour);

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Never null: a frame block can always be placed. Subclasses build on this state.
        BlockState state = defaultBlockState();
        // Example: a block placed with a joining block to its east comes out with EAST true, and
        // each other face set to whatever connectsTo answers for the block on that side.
        for (Direction side : SIDES) {
            BlockState neighbour = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), connectsTo(neighbour));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only the four horizontal faces are properties; a change above or below leaves the state.
        if (direction.getAxis().isHorizontal()) {
            // Only the changed side is recomputed; the other faces keep their values, because
            // their neighbours did not change.
            return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), connectsTo(neighborState));
        }
        return state;
    }
}
