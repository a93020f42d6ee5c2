// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled characters one code point at a time; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
