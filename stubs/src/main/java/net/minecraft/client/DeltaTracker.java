// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    /** The fraction (0..1) of the tick elapsed; a paused game may keep it still. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A tracker the client sets once per frame. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // runsNormally is ignored: the value last set is returned.
            return partialTick;
        }

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }
    }
}
