// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures and wraps text plainly: every character is {@link #CHAR_WIDTH} pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Section-sign codes count as two characters here; the game skips them when measuring.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(FormattedCharSequence.toPlain(text));
    }

    /** The longest start of the text no wider than the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines no wider than the width, breaking after spaces where it can and at new lines. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<int[]> codepoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(cp -> {
                codepoints.add(new int[] {cp});
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);

        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int n = codepoints.size();
        while (start < n) {
            int end = start;
            int lastSpace = -1;
            while (end < n && end - start < perLine && codepoints.get(end)[0] != '\n') {
                if (codepoints.get(end)[0] == ' ') lastSpace = end;
                end++;
            }
            int next;
            if (end < n && (codepoints.get(end)[0] == '\n' || codepoints.get(end)[0] == ' ')) {
                next = end + 1;
            } else if (end < n && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                next = end;
            }
            lines.add(line(codepoints.subList(start, end), styles.subList(start, end)));
            start = next;
        }
        if (lines.isEmpty()) {
            lines.add(FormattedCharSequence.EMPTY);
        }
        return lines;
    }

    private static FormattedCharSequence line(List<int[]> codepoints, List<Style> styles) {
        int[] cps = codepoints.stream().mapToInt(c -> c[0]).toArray();
        Style[] st = styles.toArray(Style[]::new);
        return sink -> {
            for (int i = 0; i < cps.length; i++) {
                if (!sink.accept(i, st[i], cps[i])) return false;
            }
            return true;
        };
    }
}
