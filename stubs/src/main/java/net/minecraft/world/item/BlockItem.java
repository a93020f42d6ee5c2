// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The item form of a block: using it places the block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        // The stand-in links a block to its item when the item is made, as the item registry
        // callbacks would.
        registerBlocks(BY_BLOCK, this);
    }

    public Block getBlock() {
        return block;
    }

    public void registerBlocks(Map<Block, Item> map, Item item) {
        map.put(block, item);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Places the block where the context says, applies the stack's components to the new block
     * entity, tells the block who placed it and uses up one item.
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        if (state == null || !placeBlock(context, state)) {
            return InteractionResult.FAIL;
        }
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) {
                blockEntity.applyComponentsFromItemStack(stack);
                blockEntity.setChanged();
            }
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        // Minecraft also plays the block's place sound and sends a block-place game event at this
        // point; this stub does neither.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    /** The block's placement state, if it may stand there. */
    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        // Minecraft also refuses a state whose shape would be blocked by an entity; this stub
        // checks only canSurvive.
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE);
    }
}
