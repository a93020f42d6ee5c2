// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.foundation.widgets.ioconfig;

import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.foundation.io.CycleIOModePayload;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jetbrains.annotations.Nullable;

/**
 * The I/O configuration overlay: a view of the machine's configurable blocks. The face under the
 * mouse is picked by a ray through the scene while drawing; a click steps the picked face's I/O mode.
 */
public class IOConfigOverlay extends AbstractWidget {
    private final @Nullable Level level;
    private final List<BlockPos> configurables;
    private final IOConfigSceneCamera camera = new IOConfigSceneCamera();
    private final Vec3 middle;
    private @Nullable Map.Entry<BlockHitResult, BlockPos> hovered;

    public IOConfigOverlay(int x, int y, int width, int height, @Nullable Level level, List<BlockPos> configurables) {
        super(x, y, width, height, Component.empty());
        this.level = level;
        this.configurables = List.copyOf(configurables);
        double cx = 0, cy = 0, cz = 0;
        for (BlockPos pos : this.configurables) {
            cx += pos.getX() + 0.5;
            cy += pos.getY() + 0.5;
            cz += pos.getZ() + 0.5;
        }
        int n = Math.max(1, this.configurables.size());
        this.middle = new Vec3(cx / n, cy / n, cz / n);
        camera.setTarget((float) middle.x, (float) middle.y, (float) middle.z);
        camera.setZoom(1f / Math.max(1, (float) Math.sqrt(this.configurables.size())));
    }

    public List<BlockPos> getConfigurables() {
        return configurables;
    }

    /**
     * The configurable blocks the ray under the mouse hits, each with the hit. The ray runs along
     * the view direction (-Z in view space) through the mouse point, from depth -1 (just in front
     * of the scene) to depth 3.5 (just behind it).
     */
    protected Map<BlockHitResult, BlockPos> raycast(double mouseX, double mouseY) {
        float sx = (float) ((mouseX - getX()) / getWidth() * 2 - 1);
        float sy = (float) (1 - (mouseY - getY()) / getHeight() * 2);
        Matrix4f toWorld = new Matrix4f(camera.viewMatrix()).invert();
        Vector3f start = toWorld.transformPosition(new Vector3f(sx, sy, 1.0F));
        Vector3f end = toWorld.transformPosition(new Vector3f(sx, sy, -3.5F));
        Vec3 from = new Vec3(start.x, start.y, start.z);
        Vec3 to = new Vec3(end.x, end.y, end.z);
        Map<BlockHitResult, BlockPos> hits = new LinkedHashMap<>();
        for (BlockPos pos : configurables) {
            Optional<Vec3> hit = clip(pos, from, to);
            hit.ifPresent(location -> hits.put(new BlockHitResult(location, faceOf(pos, location), pos, false), pos));
        }
        return hits;
    }

    /** Where the segment from {@code from} to {@code to} first enters the block at {@code pos}. */
    private static Optional<Vec3> clip(BlockPos pos, Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {pos.getX(), pos.getY(), pos.getZ()};
        double enter = 0, exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1e-9) {
                if (start[axis] < min[axis] || start[axis] > min[axis] + 1) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (min[axis] + 1 - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        return enter > exit ? Optional.empty() : Optional.of(from.add(
                (to.x - from.x) * enter, (to.y - from.y) * enter, (to.z - from.z) * enter));
    }

    /** The face of the block at {@code pos} nearest to a point on its surface. */
    private static Direction faceOf(BlockPos pos, Vec3 location) {
        Vec3 local = location.subtract(Vec3.atCenterOf(pos));
        Direction best = Direction.UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction side : Direction.values()) {
            double dot = local.x * side.getStepX() + local.y * side.getStepY() + local.z * side.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = side;
            }
        }
        return best;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This stub only fills a dark background and draws no blocks or highlighted faces, unlike
        // EnderIO's overlay, which renders the configurable blocks in 3D. Picking still runs: the
        // ray picks a face under the mouse, which gets a tooltip and a click, over an otherwise
        // empty panel.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xC0101010);
        hovered = isMouseOver(mouseX, mouseY)
                ? raycast(mouseX, mouseY).entrySet().stream()
                        .sorted(Comparator.comparingDouble(entry -> entry.getKey().getLocation().distanceToSqr(middle)))
                        .findFirst().orElse(null)
                : null;
        if (hovered != null && level != null && level.getBlockEntity(hovered.getValue()) instanceof IOConfigurable config) {
            Direction side = hovered.getKey().getDirection();
            graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(
                    Component.literal(side.getName() + ": " + config.getIOMode(side).name())), mouseX, mouseY);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (hovered != null) ClientPacketDistributor.sendToServer(new CycleIOModePayload(hovered.getValue(), hovered.getKey().getDirection()));
    }
}
