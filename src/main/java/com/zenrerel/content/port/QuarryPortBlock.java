/*
 * Makes the quarry's port a tiered port bound to the laser quarry structure. It also holds a
 * CrystalGlow state, defaulting to NONE, so it can glow along with the floor around it.
 */
package com.zenrerel.content.port;

import com.zenrerel.content.obelisk.CrystalGlow;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * The laser quarry's port. It sits in the quarry floor like a plating block, so besides the tier of
 * the plating around it, it carries the crystal glow the obelisk casts over its floor.
 */
public class QuarryPortBlock extends TieredPortBlock {

    public QuarryPortBlock(BlockBehaviour.Properties properties) {
        super(StructurePortBlock.Structure.LASER_QUARRY, properties);
        // defaultBlockState already holds the parent's properties, so only the glow is set here;
        // setValue would throw if createBlockStateDefinition did not add it.
        registerDefaultState(defaultBlockState().setValue(CrystalGlow.PROPERTY, CrystalGlow.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // CrystalObeliskBlockEntity.applyFloorGlow lights every floor block that has this property.
        builder.add(CrystalGlow.PROPERTY);
    }
}
