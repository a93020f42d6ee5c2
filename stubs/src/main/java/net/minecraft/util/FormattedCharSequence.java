// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

/** A run of styled characters, ready to draw. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    /** The plain characters (the stand-in's helper for measuring and printing). */
    static String toPlain(FormattedCharSequence sequence) {
        StringBuilder sb = new StringBuilder();
        sequence.accept((pos, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
