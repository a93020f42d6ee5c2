/*
 * Defines a block whose four horizontal connection flags track whether each side neighbor is a
 * launch-station frame block or a launch pad. The flags are set when the block is placed and
 * refreshed whenever a neighbor changes. The block creates a GroundRadarBlockEntity and hands
 * ticking to that entity's static tick method. Using the block on the server shows the player
 * either the linked pad's position and its stored and maximum energy, or an unlinked message.
 */
package com.zenrerel.content.radar;

import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.PlayerMessages;
import com.zenrerel.content.launchpad.LaunchPadBlock;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The ground radar block. Its horizontal faces join neighboring launch-station blocks, and
 * using it reports the linked station and that station's energy.
 */
public class GroundRadarBlock extends BaseEntityBlock {
    /**
     * Rebuilds the block from its properties alone; codec() returns this shared instance.
     */
    public static final MapCodec<GroundRadarBlock> CODEC = simpleCodec(GroundRadarBlock::new);

    public GroundRadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // All four faces start unjoined; placement and neighbor updates switch them on.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(ConnectedFrameBlock.NORTH, false)
                .setValue(ConnectedFrameBlock.EAST, false)
                .setValue(ConnectedFrameBlock.SOUTH, false)
                .setValue(ConnectedFrameBlock.WEST, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The four faces must be added here before the constructor's registerDefaultState can set
        // them, since setValue throws for a property the state does not have.
        builder.add(ConnectedFrameBlock.NORTH, ConnectedFrameBlock.EAST,
                ConnectedFrameBlock.SOUTH, ConnectedFrameBlock.WEST);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = this.defaultBlockState();
        // Checks each side as the block is placed, so a radar set against a station joins at once
        // instead of waiting for a neighbor update.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState neighbor = context.getLevel().getBlockState(context.getClickedPos().relative(direction));
            // setValue only succeeds if the property PipeBlock maps to this direction is one of
            // the faces registered in createBlockStateDefinition.
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), joinsPad(neighbor));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos position, Direction direction, BlockPos neighborPosition,
            BlockState neighborState, RandomSource random) {
        // Changes above or below leave the state as it is, because only the horizontal faces carry
        // flags.
        if (direction.getAxis().isHorizontal()) {
            return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                    joinsPad(neighborState));
        }
        return state;
    }

    /**
     * Whether a neighboring block is part of a launch station (a frame block or the pad itself).
     */
    public static boolean joinsPad(BlockState neighbor) {
        // A neighbor joins if it carries the FRAME_BLOCKS tag or its block is a LaunchPadBlock or
        // a subclass of it.
        return neighbor.is(LaunchPadBlockEntity.FRAME_BLOCKS)
                || neighbor.getBlock() instanceof LaunchPadBlock;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GroundRadarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Returns a ticker only when the type is GROUND_RADAR and null otherwise, and it runs on
        // both client and server.
        return createTickerHelper(type, ModBlockEntities.GROUND_RADAR.get(),
                GroundRadarBlockEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The message is built only on the server, from getSatellitePad, which yields null unless
        // the pad's radar position points back at this block.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof GroundRadarBlockEntity radar) {
            var pad = radar.getSatellitePad();
            // station is non-null exactly when pad is, so the energy reads in the linked branch
            // never see a null pad.
            var station = pad != null ? pad.getBlockPos() : null;
            PlayerMessages.show(player, station != null
                    ? Component.translatable("message.ender_laser_quarry.radar.linked",
                            station.getX(), station.getY(), station.getZ(),
                            pad.getEnergy().getEnergyStored(), pad.getEnergy().getMaxEnergyStored())
                    : Component.translatable("message.ender_laser_quarry.radar.unlinked"));
        }
        // SUCCESS is returned on both sides, even when no radar block entity is found at the
        // position.
        return InteractionResult.SUCCESS;
    }
}
