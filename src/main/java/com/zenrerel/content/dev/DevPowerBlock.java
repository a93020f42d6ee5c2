/*
 * Defines a block that feeds energy to its neighbours without storing any itself. Its block entity
 * holds no data and only gives the ticker something to run on. The ticker is installed on the
 * server only, and only for the dev power entity type. Each tick it asks all six neighbours for an
 * energy handler on their face toward this block and offers each one PUSH_PER_TICK through
 * Transfers.insert.
 */
package com.zenrerel.content.dev;

import com.zenrerel.content.TooltipBlockItem;
import com.zenrerel.content.Tooltips;
import com.zenrerel.content.Transfers;
import com.zenrerel.init.ModBlockEntities;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import org.jspecify.annotations.Nullable;

/**
 * A power source block: every server tick each of its sides pushes a fixed amount of energy
 * into whatever accepts energy next to it.
 */
public class DevPowerBlock extends Block implements EntityBlock, TooltipBlockItem.HasTooltip {

    /** How much each side tries to push per tick. */
    public static final int PUSH_PER_TICK = 10_000_000;

    public DevPowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A block entity is needed for getTicker to take effect.
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so energy moves only on the server. The type check keeps the
        // lambda off any other block entity type.
        return !level.isClientSide() && type == ModBlockEntities.DEV_POWER.get()
                ? (l, pos, s, be) -> push(l, pos)
                : null;
    }

    /** Push into each neighbour that will take energy. */
    private static void push(Level level, BlockPos pos) {
        // Runs for all six directions, so up to six offers of 10,000,000 go out each tick.
        for (Direction direction : Direction.values()) {
            // The handler is asked for the neighbour's own touching face. For NORTH, that is the
            // SOUTH side of the block to the north.
            EnergyHandler target = level.getCapability(Capabilities.Energy.BLOCK, pos.relative(direction), direction.getOpposite());
            // Neighbours with no energy handler are skipped.
            if (target != null) {
                Transfers.insert(target, PUSH_PER_TICK, false);
            }
        }
    }

    @Override
    public void appendTooltip(ItemStack stack, Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Tooltips.line("dev_power"));
    }

    /**
     * Carries no fields; it exists so the block has a block entity of the dev power type to tick.
     */
    public static class Entity extends BlockEntity {

        public Entity(BlockPos pos, BlockState state) {
            super(ModBlockEntities.DEV_POWER.get(), pos, state);
        }
    }
}
