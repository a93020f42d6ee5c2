package com.zenrerel.content.satellite;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.advancements.criterion.EntityPredicate;
import net.minecraft.advancements.criterion.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Fires when a player looks at a satellite through a spyglass. */
public class SpyglassSatelliteTrigger extends SimpleCriterionTrigger<SpyglassSatelliteTrigger.Instance> {

    /** Lateral tolerance, in blocks, when deciding a satellite is "in" the lens. */
    private static final double TARGET_RADIUS = 5.0;
    /** Minimum angular tolerance, in radians. */
    private static final double MIN_ANGLE = 0.03490658476948738; // 2 degrees
    /** Farthest distance, in blocks, at which a satellite counts. */
    private static final double MAX_DISTANCE = 512.0;

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player) {
        // Adds no condition of its own, so only the optional player predicate decides.
        this.trigger(player, instance -> true);
    }

    /** Triggers for every scoping player in the level who is looking at the satellite. */
    public void checkPlayers(ServerLevel level, Vec3 satellite) {
        for (ServerPlayer player : level.players()) {
            // Only players looking through a spyglass count, and the line of sight starts at the
            // eyes.
            if (player.isScoping() && isLookingAt(player.getEyePosition(),
                    player.getLookAngle(), satellite)) {
                this.trigger(player);
            }
        }
    }

    public static boolean isLookingAt(Vec3 eye, Vec3 look, Vec3 target) {
        Vec3 toTarget = target.subtract(eye);
        double distance = toTarget.length();
        // Targets closer than one block never count. This also keeps the division below well away
        // from zero.
        if (distance < 1.0 || distance > MAX_DISTANCE) return false;
        // The dot product of two unit vectors can drift just past ±1 through rounding. acos would
        // then return NaN.
        double angle = Math.acos(Mth.clamp(
                look.normalize().dot(toTarget.scale(1.0 / distance)), -1.0, 1.0));
        // The cone keeps the target about 5 blocks wide. At 100 blocks it allows atan(0.05), about
        // 2.9 degrees. Beyond about 143 blocks the 2 degree floor is larger and applies instead.
        return angle <= Math.max(MIN_ANGLE, Math.atan(TARGET_RADIUS / distance));
    }

    public record Instance(Optional<ContextAwarePredicate> player) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player)
        ).apply(instance, Instance::new));
    }
}
