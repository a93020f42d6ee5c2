/*
 * Maps a clicked block back to the block entity of the multiblock it belongs to. findCore answers
 * at once for a core; otherwise it picks one search by the block's frame tag and runs it. Each
 * search scans positions outward from the block, looks only in loaded chunks, and stops at the
 * first core whose shape can hold the block, so the nearest candidate wins.
 */
package com.zenrerel.content;

import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the core a member block of a multiblock belongs to: the obelisk above a quarry floor, the
 * dish inside its plating ring, or the launch pad whose 5x5 square holds the block. The shapes are
 * the ones the cores check themselves ({@link CrystalObeliskBlockEntity#updateStructure},
 * {@link SatelliteDishBlockEntity} and {@link LaunchPadBlockEntity}); which shape is searched
 * follows the frame tag the clicked block carries.
 */
public final class MultiblockFrames {

    /**
     * The core of the structure that the block at {@code pos} is a member of, or null when it belongs
     * to none. A core asked about its own position returns itself. Cores in unloaded chunks are not
     * found.
     */
    @Nullable
    public static BlockEntity findCore(Level level, BlockPos pos) {
        // A core clicked directly is returned before any tag check.
        BlockEntity self = level.getBlockEntity(pos);
        if (self instanceof CrystalObeliskBlockEntity || self instanceof SatelliteDishBlockEntity
                || self instanceof LaunchPadBlockEntity) {
            return self;
        }
        // Only frame blocks (platings and ports) are members. The quarry controller and the ground
        // radar are machines of their own and keep their own clicks.
        BlockState state = level.getBlockState(pos);
        // The tags are tried in this order, so a block carrying several frame tags is searched
        // only by the first one it matches.
        if (state.is(CrystalObeliskBlockEntity.FRAME_BLOCKS)) {
            return obeliskAbove(level, pos);
        }
        if (state.is(SatelliteDishBlockEntity.FRAME_BLOCKS)) {
            return dishInRing(level, pos);
        }
        if (state.is(LaunchPadBlockEntity.FRAME_BLOCKS)) {
            return padAround(level, pos);
        }
        return null;
    }

    /**
     * The obelisk standing one block above the 5x5 floor that holds {@code floor}. The nearest one
     * wins, ring by ring outwards, should two floors overlap.
     */
    @Nullable
    private static CrystalObeliskBlockEntity obeliskAbove(Level level, BlockPos floor) {
        // Searches square rings of growing distance from the floor block, one level up. Ring 0 is
        // the block directly above, ring 1 the eight around it, and so on out to RADIUS, which
        // covers every obelisk whose floor could reach this block.
        int radius = CrystalObeliskBlockEntity.RADIUS;
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Each pass scans the full square and skips cells that are not on the current
                    // ring's edge, so each cell is tested exactly once across all rings. Within a
                    // ring, smaller dx comes first, then smaller dz.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos at = floor.offset(dx, 1, dz);
                    // The isLoaded check comes first, and it is why cores in unloaded chunks are
                    // not found.
                    if (level.isLoaded(at) && level.getBlockEntity(at) instanceof CrystalObeliskBlockEntity obelisk) {
                        return obelisk;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The dish in the middle of the 3x3 ring that holds {@code ring}: a dish straight beside the block
     * is preferred to one across a corner.
     */
    @Nullable
    private static SatelliteDishBlockEntity dishInRing(Level level, BlockPos ring) {
        // Holds the first corner dish found while the scan keeps looking for one straight beside
        // the block.
        SatelliteDishBlockEntity diagonal = null;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos at = ring.offset(dx, 0, dz);
                if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof SatelliteDishBlockEntity dish)) {
                    continue;
                }
                // Example: with dishes at (-1, 0, -1) and (1, 0, 0), the corner one is seen first
                // and kept, then the straight one is returned in its place.
                if (dx == 0 || dz == 0) return dish;
                if (diagonal == null) diagonal = dish;
            }
        }
        return diagonal;
    }

    /**
     * The launch pad whose 5x5 square holds {@code member}. The pad block stands on the square's
     * outer ring, so it can be up to twice the radius away; the pad's own centre decides whether the
     * member is inside its square, and the nearest such pad wins.
     */
    @Nullable
    private static LaunchPadBlockEntity padAround(Level level, BlockPos member) {
        int radius = LaunchPadBlockEntity.RADIUS;
        // A pad stands on its square's outer ring, and a member can lie on the far edge, so the
        // two can be up to 2 x RADIUS apart in x or z.
        int reach = 2 * radius;
        for (int ring = 0; ring <= reach; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos at = member.offset(dx, 0, dz);
                    if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof LaunchPadBlockEntity pad)) {
                        continue;
                    }
                    // Finding a pad is not enough. The member must lie at the height of the pad's
                    // centre and within RADIUS of it on both axes; otherwise the scan continues
                    // outward.
                    BlockPos center = pad.getPadCenter();
                    if (center.getY() == member.getY()
                            && Math.abs(center.getX() - member.getX()) <= radius
                            && Math.abs(center.getZ() - member.getZ()) <= radius) {
                        return pad;
                    }
                }
            }
        }
        return null;
    }

    private MultiblockFrames() {
    }
}
