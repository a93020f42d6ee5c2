/*
 * Defines the obelisk block, which owns a CrystalObeliskBlockEntity, carries a CrystalGlow state
 * property that defaults to NONE, and routes player clicks. A click holding a laser crystal on an
 * empty seat inserts the crystal on the server. Any other held item is retried as an empty-hand
 * use. There a sneaking player with a seated crystal gets it back into their inventory, and anyone
 * else opens the block entity's menu. The ticker hands every tick, on client and server, to the
 * block entity's static tick method.
 */
package com.zenrerel.content.obelisk;

import com.zenrerel.init.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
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
 * The crystal obelisk, standing on top of a quarry's 5x5 floor. Using it with a laser crystal seats
 * the crystal; sneak-using it with empty hands takes the crystal back; any other use opens its menu.
 * Its state carries the glow of the seated crystal.
 */
public class CrystalObeliskBlock extends BaseEntityBlock {
    /**
     * Codec required by BaseEntityBlock; builds the block from its properties alone.
     */
    public static final MapCodec<CrystalObeliskBlock> CODEC = simpleCodec(CrystalObeliskBlock::new);

    public CrystalObeliskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The glow property must be added in createBlockStateDefinition for this to work;
        // registering the default here makes a freshly placed obelisk show no glow.
        registerDefaultState(this.stateDefinition.any().setValue(CrystalGlow.PROPERTY, CrystalGlow.NONE));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Without this line the glow property would not exist on the block's states, and setting
        // it in the constructor would throw.
        builder.add(CrystalGlow.PROPERTY);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is the obelisk; the crystal above it is drawn by its renderer.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrystalObeliskBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Ticks on both sides; the block entity splits client visuals from the server's structure
        // checks and power bookkeeping.
        return createTickerHelper(type, ModBlockEntities.CRYSTAL_OBELISK.get(), CrystalObeliskBlockEntity::tick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a laser crystal offered to an empty seat is taken here; anything else goes on to
        // the empty-hand use, which opens the menu.
        if (!(stack.getItem() instanceof LaserCrystalItem)
                || !(level.getBlockEntity(pos) instanceof CrystalObeliskBlockEntity obelisk)
                || obelisk.hasCrystal()) {
            // TRY_WITH_EMPTY_HAND makes the game call useWithoutItem next for the main hand. A
            // held non-crystal item therefore still opens the menu, or takes the crystal out when
            // the player is sneaking.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The server seats the crystal; the synced flag tells the client. insertCrystal takes the
        // one item out of the held stack.
        if (!level.isClientSide()) {
            obelisk.insertCrystal(stack);
        }
        // Returned on the client too, so the click counts as handled there and is not passed on
        // while the server seats the crystal.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CrystalObeliskBlockEntity obelisk)) {
            // PASS lets the click go on to other handlers when there is no obelisk block entity at
            // the position.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            if (player.isSecondaryUseActive() && obelisk.hasCrystal()) {
                // Sneaking with empty hands takes the crystal out; it drops if the inventory is
                // full.
                player.getInventory().placeItemBackInInventory(obelisk.removeCrystal());
            } else {
                // The position follows the menu's opening, so the client menu finds the obelisk.
                player.openMenu(obelisk, pos);
            }
        }
        // The client returns SUCCESS without acting; taking the crystal out and opening the menu
        // happen only on the server.
        return InteractionResult.SUCCESS;
    }

}
