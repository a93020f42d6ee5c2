package com.zenrerel.client.render;

import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The terrain grid a launcher's scan leaves behind: a wireframe of the surface heights of each
 * scanned chunk, fading out over {@code LIFE}, plus a sweep line across the chunk being scanned,
 * beamed from the satellite's lens.
 */
final class ScanMesh {

    /**
     * start is the t at which the chunk was sampled; heights is POINTS × POINTS, row-major,
     * indexed z * POINTS + x.
     */
    private record Mesh(ChunkPos chunk, float start, float[] heights) {}

    /** Per launcher: newest-first meshes of the recently scanned chunks. */
    private static final Map<BlockPos, ArrayDeque<Mesh>> TRAILS = new HashMap<>();

    private static final float LIFE = 30.0f;
    private static final int STEP = 2;
    /**
     * 16 / 2 + 1 = 9 points per side at offsets 0 to 16, so the grid reaches the far edge of the
     * chunk.
     */
    private static final int POINTS = 16 / STEP + 1;
    private static final int MAX_TRAIL = 12;

    private static final float R = 0x3C / 255f, G = 0xFF / 255f, B = 0x6E / 255f;

    private static float widthScale = 1.0f;

    private ScanMesh() {}

    /**
     * Draws the trail for one launcher. Returns whether a sweep beam from the lens was drawn over
     * the chunk being scanned.
     */
    static boolean render(LaunchPadBlockEntity pad, @Nullable ChunkPos scanning, PoseStack ps,
            BlockPos pos, @Nullable Vec3 lens, float t) {
        Level level = pad.getLevel();
        if (level == null) {
            return false;
        }
        // Keyed by an immutable copy, since a mutable position used as a key could change after
        // insertion.
        ArrayDeque<Mesh> trail = TRAILS.computeIfAbsent(pos.immutable(), k -> new ArrayDeque<>());

        // A mesh is added only when the scanned chunk differs from the newest one; an unloaded
        // chunk adds nothing and is tried again on the next call.
        if (scanning != null && (trail.isEmpty() || !trail.peekFirst().chunk().equals(scanning))) {
            float[] heights = sample(level, scanning, pos);
            if (heights != null) {
                trail.addFirst(new Mesh(scanning, t, heights));
                while (trail.size() > MAX_TRAIL) {
                    trail.removeLast();
                }
            }
        }
        // Runs after the add, so an active mesh older than LIFE is dropped as well and resampled
        // with a fresh start on the following call.
        trail.removeIf(mesh -> t - mesh.start() > LIFE);
        if (trail.isEmpty()) {
            TRAILS.remove(pos);
            return false;
        }

        VertexConsumer out = LateBeams.buffer();
        Matrix4f pose = ps.last().pose();
        boolean sweeping = false;
        // Line width grows with the camera's distance to each mesh's centre, so far grids stay visible.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        for (Mesh mesh : trail) {
            Vec3 centre = Vec3.atLowerCornerOf(pos).add(point(mesh, pos, POINTS / 2, POINTS / 2));
            // The factor stays 1 up to 16 blocks away and is 4 at 64. It is a static that ribbon
            // reads, so it must be set before each mesh is drawn.
            widthScale = (float) Math.max(1.0, camera.distanceTo(centre) / 16.0);

            float age = (t - mesh.start()) / LIFE;
            boolean active = scanning != null && mesh.chunk().equals(scanning);
            // The active mesh holds a fixed 0.55; others fall off quadratically, so halfway
            // through LIFE gives 0.45 × 0.25 ≈ 0.11.
            float alpha = active ? 0.55f : 0.45f * (1 - age) * (1 - age);
            drawGrid(out, pose, mesh, pos, alpha);

            // Only the mesh of the chunk being scanned gets the sweep beam.
            if (active && lens != null) {
                sweeping = true;
                // The sweep crosses the chunk once every 1 / 0.08 = 12.5 time units.
                float sweep = (t * 0.08f) % 1;
                drawSweep(out, pose, mesh, pos, sweep, lens);
            }
        }
        return sweeping;
    }

    /**
     * Samples the surface heights of one chunk on a grid, relative to the launcher and a little
     * above the terrain; null if the chunk isn't loaded.
     */
    @Nullable
    private static float[] sample(Level level, ChunkPos chunk, BlockPos pos) {
        if (!level.hasChunk(chunk.x(), chunk.z())) {
            return null;
        }
        float[] heights = new float[POINTS * POINTS];
        for (int z = 0; z < POINTS; z++) {
            for (int x = 0; x < POINTS; x++) {
                // Offsets run to 16 but block columns only to 15, so the last row and column take
                // their heights from the chunk's own edge blocks.
                int bx = chunk.getMinBlockX() + Math.min(x * STEP, 15);
                int bz = chunk.getMinBlockZ() + Math.min(z * STEP, 15);
                // getHeight gives the first y above the top block, so the grid lies on that
                // block's top face before the 0.06 lift.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz);
                heights[z * POINTS + x] = (top - pos.getY()) + 0.06f;
            }
        }
        return heights;
    }

    /** One grid point in launcher-relative space. */
    private static Vec3 point(Mesh mesh, BlockPos pos, int x, int z) {
        return new Vec3(mesh.chunk().getMinBlockX() + x * STEP - pos.getX(),
                mesh.heights()[z * POINTS + x],
                mesh.chunk().getMinBlockZ() + z * STEP - pos.getZ());
    }

    private static void drawGrid(VertexConsumer out, Matrix4f pose, Mesh mesh, BlockPos pos,
            float alpha) {
        // Edge rows and columns read brighter and wider - the chunk border is what the eye wants to find.
        for (int i = 0; i < POINTS; i++) {
            boolean edge = i == 0 || i == POINTS - 1;
            float a = edge ? alpha * 1.6f : alpha;
            float w = edge ? 0.08f : 0.04f;
            for (int j = 0; j + 1 < POINTS; j++) {
                ribbon(out, pose, point(mesh, pos, j, i), point(mesh, pos, j + 1, i), w, a);
                ribbon(out, pose, point(mesh, pos, i, j), point(mesh, pos, i, j + 1), w, a);
            }
        }
    }

    private static void drawSweep(VertexConsumer out, Matrix4f pose, Mesh mesh, BlockPos pos,
            float sweep, Vec3 lens) {
        float zf = sweep * (POINTS - 1);
        // zf stays below 8, so z0 is at most 7 and z0 + 1 is a valid row; sweep 0.3 gives zf 2.4,
        // rows 2 and 3, weight 0.4.
        int z0 = Math.min((int) zf, POINTS - 2);
        float t = zf - z0;
        Vec3 west = null;
        Vec3 east = null;
        for (int x = 0; x < POINTS; x++) {
            Vec3 p = point(mesh, pos, x, z0).lerp(point(mesh, pos, x, z0 + 1), t)
                    .add(0.0, 0.05, 0.0);
            if (x == 0) {
                west = p;
            } else {
                ribbon(out, pose, east, p, 0.12f, 0.9f);
            }
            east = p;
        }
        // west and east are both set inside the loop, since POINTS is above 1.
        Vec3 middle = west.lerp(east, 0.5);
        // A double-sided fan from the lens down to the sweep line.
        LaserBeamRenderer.quad(out, pose, lens, lens, east, west, R, G, B, 0.12f);
        LaserBeamRenderer.quad(out, pose, west, east, lens, lens, R, G, B, 0.12f);
        ribbon(out, pose, lens, middle, 0.05f, 0.7f);
    }

    /** A double-sided quad of {@code width} along the from-&gt;to direction, in launcher-relative space. */
    private static void ribbon(VertexConsumer out, Matrix4f pose, Vec3 from, Vec3 to, float width, float alpha) {
        Vec3 dir = to.subtract(from);
        Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
        // A vertical segment has no horizontal normal, so the side falls back to X instead of
        // normalising a zero vector.
        if (side.lengthSqr() < 1.0e-6) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.normalize().scale(width * widthScale / 2.0f);
        Vec3 p1 = from.add(side);
        Vec3 p2 = to.add(side);
        Vec3 p3 = to.subtract(side);
        Vec3 p4 = from.subtract(side);
        // Edge lines scale alpha by 1.6; this keeps it at or below 1.
        float a = Math.min(1.0f, alpha);
        LaserBeamRenderer.quad(out, pose, p1, p2, p3, p4, R, G, B, a);
        LaserBeamRenderer.quad(out, pose, p4, p3, p2, p1, R, G, B, a);
    }
}
