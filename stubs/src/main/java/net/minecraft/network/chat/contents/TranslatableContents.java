// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A translation key with arguments. The text comes from {@link Language} each time it is read:
 * {@code %s} takes the next argument, {@code %1$s} a given one, {@code %%} is a percent sign.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public @Nullable String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The translated pattern split into literal pieces and arguments. */
    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        String pattern = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                literal.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            if (pattern.charAt(i + 1) == '%') {
                literal.append('%');
                i++;
                continue;
            } else if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && isConversion(pattern.charAt(j + 1))) {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (isConversion(pattern.charAt(i + 1))) {
                index = next++;
                i++;
            } else {
                literal.append(c);
                continue;
            }
            if (!literal.isEmpty()) {
                parts.add(FormattedText.of(literal.toString()));
                literal.setLength(0);
            }
            parts.add(argument(index));
        }
        if (!literal.isEmpty()) parts.add(FormattedText.of(literal.toString()));
        return parts;
    }

    /**
     * Accepting 'd' differs from Minecraft, which supports only s and %% and shows the whole
     * pattern as plain text on any other conversion; "%d items" with argument 3 reads "3 items"
     * here but "%d items" there.
     */
    private static boolean isConversion(char c) {
        return c == 's' || c == 'd';
    }

    private FormattedText argument(int index) {
        // An index outside the arguments gives empty text here, where Minecraft instead shows the
        // whole pattern as plain text.
        if (index < 0 || index >= args.length) return FormattedText.of("");
        Object arg = args[index];
        return arg instanceof Component component ? component : FormattedText.of(String.valueOf(arg));
    }

    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
