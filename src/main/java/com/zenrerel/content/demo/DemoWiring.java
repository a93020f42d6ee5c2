/*
 * Places demo-scene pieces on a server level: conduits, fluid conduit side settings, filled tanks
 * and signs with text. Each conduit key is resolved through the level's registry, then either
 * added to a bundle already at the position or placed as a block by a fake player. conduitLine
 * repeats that along one direction. fluidSide only works once a conduit bundle exists at the
 * position, since it reads and rewrites that bundle's config for one side. The sign overloads all
 * end in one method that sets the block, writes up to four lines and waxes the sign.
 */
package com.zenrerel.content.demo;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.content.conduits.ConduitBlockItem;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig;
import com.enderio.enderio.init.EIOBlocks;
import com.zenrerel.content.Transfers;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Thin placement helpers for demo scenes: conduits, fluid faces, tanks and signs.
 */
public final class DemoWiring {

    private DemoWiring() {
    }

    /**
     * Put one conduit into place - through {@link com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity#addConduit}
     * when the block is already a bundle, otherwise by placing the conduit block item.
     * A fake player stands in for the builder.
     */
    static void conduit(ServerLevel level, BlockPos pos, ResourceKey<Conduit<?, ?>> conduit) {
        // Each call makes a new fake player with a random id, which acts as the one adding or
        // placing the conduit.
        FakePlayer builder = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "demo_builder"));
        // When a bundle is already here, the conduit goes in through addConduit instead of placing
        // a new block over it.
        if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
            bundle.addConduit(holder(level, conduit), Direction.UP, builder);
        } else {
            ItemStack stack = ConduitBlockItem.getStackFor(holder(level, conduit), 1);
            // If the conduit's stack does not hold a block item, nothing is placed and nothing is
            // reported.
            if (stack.getItem() instanceof BlockItem blockItem) {
                // The hit names pos itself as the clicked block. Placement therefore lands at pos
                // when its current block can be replaced, such as air; otherwise it moves one
                // block along the DOWN face.
                blockItem.place(new BlockPlaceContext(level, builder, InteractionHand.MAIN_HAND, stack,
                        new BlockHitResult(pos.getCenter(), Direction.DOWN, pos, false)));
            }
        }
    }

    /** A straight run of {@code length} conduits starting at {@code from}. */
    static void conduitLine(ServerLevel level, BlockPos from, Direction step, int length,
            ResourceKey<Conduit<?, ?>> conduit) {
        // A length of zero or less places nothing. With length 3 and step EAST, conduits go at
        // from, one block east and two blocks east.
        for (int i = 0; i < length; i++) {
            conduit(level, from.relative(step, i), conduit);
        }
    }

    private static Holder<Conduit<?, ?>> holder(ServerLevel level, ResourceKey<Conduit<?, ?>> conduit) {
        // An unknown registry or conduit key throws here instead of yielding null.
        return level.registryAccess().lookupOrThrow(EnderIORegistries.Keys.CONDUIT).getOrThrow(conduit);
    }

    /** Mark one side of a fluid conduit as extracting or inserting. */
    static void fluidSide(ServerLevel level, BlockPos pos, Direction side, boolean extract,
            ResourceKey<Conduit<?, ?>> conduit) {
        // Nothing happens when the position holds no conduit bundle, so the conduit must be placed
        // first.
        if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
            Holder<Conduit<?, ?>> holder = holder(level, conduit);
            // Only a fluid connection config is changed; a side with any other kind of config is
            // left as it is.
            if (bundle.getConnectionConfig(holder, side)
                    instanceof FluidConduitConnectionConfig config) {
                // Extract and insert are always opposite, so true gives an extracting,
                // non-inserting side. Extraction is set to ignore redstone.
                bundle.setConnectionConfig(holder, side, config
                        .withIsExtract(extract).withIsInsert(!extract).withExtractRedstoneControl(RedstoneControl.ALWAYS_ACTIVE));
            }
        }
    }

    /** A pressurized fluid tank placed and filled in one step. */
    static void tank(ServerLevel level, BlockPos pos, FluidStack fluid) {
        level.setBlockAndUpdate(pos, EIOBlocks.PRESSURIZED_FLUID_TANK.get().defaultBlockState());
        // The tank's handler is looked up with no side. If none is found, the tank stays empty.
        ResourceHandler<FluidResource> handler = level.getCapability(Capabilities.Fluid.BLOCK, pos, null);
        if (handler != null) {
            Transfers.fill(handler, fluid, false);
        }
    }

    /** A waxed sign with up to four lines. */
    static void sign(ServerLevel level, BlockPos pos, String... lines) {
        // Defaults to a plain oak sign.
        sign(level, pos, false, lines);
    }

    static void sign(ServerLevel level, BlockPos pos, boolean glowing, String... lines) {
        // Rotation 0 is the default facing.
        sign(level, pos, glowing, 0, lines);
    }

    static void sign(ServerLevel level, BlockPos pos, boolean glowing, int rotation, String... lines) {
        // Glowing picks a dark oak sign, otherwise oak. setValue rejects a rotation outside the
        // property's range of 0 to 15 with an exception.
        level.setBlockAndUpdate(pos, (glowing ? Blocks.DARK_OAK_SIGN : Blocks.OAK_SIGN)
                .defaultBlockState().setValue(StandingSignBlock.ROTATION, rotation));
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            // Glowing text is white; plain text is black.
            SignText text = glowing
                    ? new SignText().setColor(DyeColor.WHITE).setHasGlowingText(true)
                    : new SignText().setColor(DyeColor.BLACK);
            for (int i = 0; i < Math.min(4, lines.length); i++) {
                text = text.setMessage(i, Component.literal(lines[i]));
            }
            // true writes the front face.
            sign.setText(text, true);
            // Waxing stops players from editing the text.
            sign.setWaxed(true);
        }
    }
}
