// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** A run of styled characters, ready to draw. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
        return sink -> first.accept(sink) && second.accept(sink);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) return false;
            }
            return true;
        };
    }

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
