// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level with a position, a facing, a box and an id (the stand-in's plain base of
 * players and item entities).
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float width = 0.6f;
    private float height = 1.8f;
    private float eyeHeight = 1.62f;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity to another level object (its new level's lists are the caller's business). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public Component getName() {
        // Names come from the Java class name here; Minecraft uses the entity type's name, or a
        // custom name when one is set.
        return Component.literal(getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    // ---- position and facing -------------------------------------------------------------

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + eyeHeight;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90f, Math.min(90f, xRot));
    }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** Sets the size of the entity's box and the height of its eyes. */
    protected void setDimensions(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    /**
     * Moves the entity to a point in {@code level} with the given facing; coordinates named in
     * {@code relatives} are offsets from the current ones. Always succeeds.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean setCamera) {
        if (level != this.level) {
            setLevel(level);
        }
        setPos(relatives.contains(Relative.X) ? this.x + x : x,
                relatives.contains(Relative.Y) ? this.y + y : y,
                relatives.contains(Relative.Z) ? this.z + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot);
        return true;
    }

    // ---- state -------------------------------------------------------------------------------

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Sets the entity on fire for at least this long. */
    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20)));
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** One game tick: fire burns down. */
    public void tick() {
        // Fire only counts down here and never hurts; in Minecraft a burning entity also takes
        // damage while the count lasts.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        // Only the flag is set: the level is not told and keeps the entity, whereas Minecraft's
        // discard also removes it from its level.
        removed = true;
    }

    /** Messages to an entity that cannot read go nowhere; players override this. */
    public void sendSystemMessage(Component message) {
    }
}
