// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world;

/** What an interaction did: succeeded, failed, passed on, or asks for the empty-hand use. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** Whether the interaction was taken, so nothing else should handle it. */
    default boolean consumesAction() {
        return false;
    }

    /**
     * Minecraft's Success also carries an item context alongside the swing source; this stub keeps
     * only the swing source.
     */
    record Success(SwingSource swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }

    enum SwingSource {
        NONE,
        CLIENT,
        SERVER
    }
}
