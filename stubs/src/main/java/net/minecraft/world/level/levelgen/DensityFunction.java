// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen;

/** A scalar field over block positions; terrain is solid where the final density is positive. */
public interface DensityFunction {
    /**
     * Minecraft's interface also has fillArray, mapAll and min and max values.
     */
    double compute(FunctionContext context);

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }
}
