// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla fluids, registered in {@link BuiltInRegistries#FLUID}. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(true, false));
    public static final FlowingFluid WATER = register("water", new Vanilla(true, true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, false));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(false, true));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }

    /** Water and lava, each as source and flowing fluid. */
    private static final class Vanilla extends FlowingFluid {
        private final boolean water;
        private final boolean source;

        Vanilla(boolean water, boolean source) {
            this.water = water;
            this.source = source;
        }

        @Override
        public Fluid getFlowing() { return water ? FLOWING_WATER : FLOWING_LAVA; }

        @Override
        public Fluid getSource() { return water ? WATER : LAVA; }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            BlockState block = (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState();
            // Flowing forms always get LEVEL 8 here; Minecraft derives the level from the fluid
            // state's amount and falling flag.
            return source ? block : block.setValue(LiquidBlock.LEVEL, 8);
        }
    }

    private Fluids() {}
}
