package com.zenrerel.content.linker;

import com.zenrerel.content.MultiblockFrames;
import com.zenrerel.content.PlayerMessages;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Links pairable blocks: right-click a satellite dish, then a crystal obelisk (or a launch pad, then a
 * controller) to link them. Shift-right-click clears any stored pick.
 */
public class LaserLinkerItem extends Item {

    /** Stack-data key holding the first-picked block, as a global position. */
    private static final String SOURCE = "LinkSource";

    public LaserLinkerItem(Properties properties) {
        super(properties);
    }

    /**
     * Runs before the clicked block's own use. Returning PASS for anything not linkable leaves the
     * block's normal behaviour alone.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack held = context.getItemInHand();

        // This is null when the position has no block entity. isLinkable treats null as not
        // linkable.
        BlockEntity target = level.getBlockEntity(context.getClickedPos());

        // Right-clicking any multiblock part links the whole machine, not the block clicked.
        if (!isLinkable(target)) {
            // findCore may also return null. The second isLinkable check below covers that case.
            target = MultiblockFrames.findCore(level, context.getClickedPos());
        }
        if (!isLinkable(target)) {
            return InteractionResult.PASS; // not a pad/dish/obelisk/controller - fall through
        }

        // Server owns the source state and runs the link. SUCCESS is returned on both sides so the
        // client completes the use as well.
        if (!level.isClientSide() && player != null) {
            Optional<GlobalPos> source = getSource(held);
            // Only the position is compared, not the dimension. The same coordinates in another
            // dimension are therefore re-stored as a new pick rather than reported as
            // other_dimension. Re-clicking the stored block never links it with itself.
            if (source.isEmpty() || source.get().pos().equals(target.getBlockPos())) {
                // First pick (or the same block re-clicked) - record it as the source.
                setSource(held, GlobalPos.of(level.dimension(), target.getBlockPos()));
                PlayerMessages.show(player, Component.translatable("message.ender_laser_quarry.linker.stored."
                        + storedKey(target), target.getBlockState().getBlock().getName()));
            } else {
                // Second pick - resolve the source and link once.
                if (!source.get().dimension().equals(level.dimension())) {
                    fail(player, "other_dimension");
                } else {
                    // An unloaded source counts as missing, so it clears the pick just like a
                    // removed block.
                    BlockEntity first = level.isLoaded(source.get().pos())
                            ? level.getBlockEntity(source.get().pos()) : null;
                    if (!isLinkable(first)) {
                        clearSource(held); // first block is gone - start over
                        fail(player, "source_missing");
                    } else {
                        Component result = link(first, target);
                        // Null means an unknown pair, and the pick is kept so another target can
                        // be tried. A known-but-invalid pair returns a red reason instead, which
                        // is shown below and clears the pick.
                        if (result == null) {
                            fail(player, "invalid_pair");
                        } else {
                            clearSource(held);
                            PlayerMessages.show(player, result);
                        }
                    }
                }
            }
        }
        // Also returned on the server when there is no player, in which case nothing is stored or
        // linked.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // With no stored pick, shift-use falls through to the default, so there is nothing to
        // clear.
        if (player.isShiftKeyDown() && getSource(stack).isPresent()) {
            if (!level.isClientSide()) {
                clearSource(stack);
                PlayerMessages.show(player, Component.translatable("message.ender_laser_quarry.linker.cleared"));
            }
            return InteractionResult.SUCCESS;
        }
        return super.use(level, player, hand);
    }

    // --- linking -------------------------------------------------------------------------------

    /**
     * Links {@code a} and {@code b} in either order. Returns the message to show, or null when the
     * pair is not a known one.
     */
    @Nullable
    public static Component link(BlockEntity a, BlockEntity b) {
        // The first order to give a message wins. Two blocks of the same kind, or a pad with a
        // pad, are null both ways.
        Component result = linkOrdered(a, b);
        return result != null ? result : linkOrdered(b, a);
    }

    /**
     * Links the directed pair {@code first -> second}: dish to obelisk, or controller to launch pad.
     * Known invalid pairs return a red reason; any other pair returns null.
     */
    @Nullable
    private static Component linkOrdered(BlockEntity first, BlockEntity second) {
        if (first instanceof SatelliteDishBlockEntity dish
                && second instanceof CrystalObeliskBlockEntity obelisk) {
            // The obelisk is asked first. The dish records the obelisk only once it is accepted,
            // so a refused dish keeps its old link.
            Component problem = obelisk.addDish(dish);
            if (problem != null) {
                // The style is applied to a copy, so the component returned by the block entity is
                // left unchanged.
                return problem.copy().withStyle(ChatFormatting.RED);
            }
            dish.setObeliskPos(obelisk.getBlockPos());
            return Component.translatable("message.ender_laser_quarry.linker.dish_obelisk")
                    .withStyle(ChatFormatting.GREEN);
        }
        if (first instanceof QuarryControllerBlockEntity controller
                && second instanceof LaunchPadBlockEntity pad) {
            Component problem = controller.linkPad(pad);
            if (problem != null) {
                return problem.copy().withStyle(ChatFormatting.RED);
            }
            return Component.translatable("message.ender_laser_quarry.linker.controller_pad")
                    .withStyle(ChatFormatting.GREEN);
        }

        // Known-but-invalid pairs get a specific reason; anything else returns null.
        if (first instanceof CrystalObeliskBlockEntity && second instanceof LaunchPadBlockEntity) {
            return Component.translatable("message.ender_laser_quarry.linker.obelisk_pad")
                    .withStyle(ChatFormatting.RED);
        }
        if (first instanceof SatelliteDishBlockEntity && second instanceof LaunchPadBlockEntity) {
            return Component.translatable("message.ender_laser_quarry.linker.dish_needs_obelisk")
                    .withStyle(ChatFormatting.RED);
        }
        if (first instanceof SatelliteDishBlockEntity && second instanceof QuarryControllerBlockEntity) {
            return Component.translatable("message.ender_laser_quarry.linker.dish_controller")
                    .withStyle(ChatFormatting.RED);
        }
        if (first instanceof CrystalObeliskBlockEntity && second instanceof QuarryControllerBlockEntity) {
            return Component.translatable("message.ender_laser_quarry.linker.controller_on_ring")
                    .withStyle(ChatFormatting.RED);
        }
        return null;
    }

    /** Which of the four linkable blocks this is as a stored pick, for the message key. */
    private static String storedKey(BlockEntity be) {
        if (be instanceof SatelliteDishBlockEntity) return "dish";
        if (be instanceof CrystalObeliskBlockEntity) return "obelisk";
        // Anything that is not a dish, obelisk or pad is reported as the controller. This is only
        // called after isLinkable has passed.
        return be instanceof LaunchPadBlockEntity ? "launch_pad" : "controller";
    }

    private static boolean isLinkable(BlockEntity be) {
        return be instanceof SatelliteDishBlockEntity
                || be instanceof CrystalObeliskBlockEntity
                || be instanceof LaunchPadBlockEntity
                || be instanceof QuarryControllerBlockEntity;
    }

    private static void fail(Player player, String key) {
        PlayerMessages.show(player,
                Component.translatable("message.ender_laser_quarry.linker." + key).withStyle(ChatFormatting.RED));
    }

    // --- stored source -------------------------------------------------------------------------

    private static Optional<GlobalPos> getSource(ItemStack stack) {
        // Works on a copy of the stack data, so reading never changes the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(SOURCE)) return Optional.empty();
        // Data that fails to parse reads as no stored pick.
        return GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get(SOURCE)).result();
    }

    private static void setSource(ItemStack stack, GlobalPos pos) {
        // If encoding fails, nothing is stored and any earlier pick is kept.
        GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).result()
                .ifPresent(encoded -> CustomData.update(DataComponents.CUSTOM_DATA, stack,
                        tag -> tag.put(SOURCE, encoded)));
    }

    private static void clearSource(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(SOURCE));
    }

    // --- presentation --------------------------------------------------------------------------

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows exactly while a pick is stored.
        return getSource(stack).isPresent();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Only the coordinates are shown; the stored dimension is not.
        getSource(stack).ifPresentOrElse(
                pos -> tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.linker.source",
                        pos.pos().getX(), pos.pos().getY(), pos.pos().getZ()).withStyle(ChatFormatting.AQUA)),
                () -> tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.linker.usage")
                        .withStyle(ChatFormatting.GRAY)));
    }
}
