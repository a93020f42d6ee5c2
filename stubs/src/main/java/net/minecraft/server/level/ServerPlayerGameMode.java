// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** What a player does to blocks: breaking and using them, with the events the game posts. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    /**
     * Nothing in this stub ever changes this field, so every player stays in survival: isCreative
     * is always false and the spectator branches are never taken. Minecraft switches modes through
     * changeGameModeForPlayer.
     */
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /**
     * The player breaks the block: the break event may cancel it; otherwise the block goes and,
     * outside creative, drops what it drops.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0 && !isCreative()) return false;
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        // Outside creative the block always drops here, whatever the held tool, and the tool takes
        // no wear. In Minecraft a block that needs the correct tool drops nothing without it, and
        // the tool is damaged by mining.
        if (changed && !isCreative()) {
            Block.dropResources(removed, level, pos, blockEntity, player, player.getMainHandItem());
        }
        return changed;
    }

    /**
     * The player uses the item in {@code hand} on a block: the right-click event first, then the
     * item's first use, the block's use with the item, the block's use without it (main hand),
     * and last the item's use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        // Only the cancel flag is read here. NeoForge also honours the event's use-block and
        // use-item choices.
        if (event.isCanceled()) return event.getCancellationResult();
        // Spectators always get PASS here, whereas Minecraft lets them open a block's menu, such
        // as a chest's.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean hasItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && hasItem)) {
            InteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (withItem.consumesAction()) return withItem;
            if (withItem instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (!stack.isEmpty()) {
            if (isCreative()) {
                int count = stack.getCount();
                InteractionResult result = stack.useOn(context);
                stack.setCount(count);
                return result;
            }
            return stack.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /** The player uses the item in {@code hand} without aiming at a block. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        // No right-click-item event and no cooldown check here, unlike NeoForge, which posts the
        // event and skips items that are on cooldown.
        return stack.use(level, player, hand);
    }
}
