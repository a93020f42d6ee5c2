// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

/** How a tooltip is shown: advanced (F3+H), in creative, with Shift held. */
public interface TooltipFlag {
    Default NORMAL = new Default(false, false, false);
    Default ADVANCED = new Default(true, false, false);

    boolean isCreative();

    /** Whether Shift is held while the tooltip shows. */
    boolean hasShiftDown();

    record Default(boolean advanced, boolean creative, boolean shiftDown) implements TooltipFlag {
        @Override
        public boolean isCreative() {
            return creative;
        }

        @Override
        public boolean hasShiftDown() {
            return shiftDown;
        }

        public Default withShiftDown(boolean shiftDown) {
            return new Default(advanced, creative, shiftDown);
        }
    }
}
