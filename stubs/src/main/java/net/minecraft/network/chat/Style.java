// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

import java.util.Objects;
import java.util.Optional;

/** The look of a piece of text: colour and formats. Unset values come from the parent. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final @Nullable TextColor color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable Boolean strikethrough;
    private final @Nullable Boolean obfuscated;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    private static Style create(Optional<TextColor> color, Optional<Boolean> bold, Optional<Boolean> italic,
                                Optional<Boolean> underlined, Optional<Boolean> strikethrough, Optional<Boolean> obfuscated) {
        Style style = new Style(color.orElse(null), bold.orElse(null), italic.orElse(null), underlined.orElse(null),
                strikethrough.orElse(null), obfuscated.orElse(null));
        return style.equals(EMPTY) ? EMPTY : style;
    }

    public @Nullable TextColor getColor() {
        return color;
    }

    /**
     * This compares by value, unlike Minecraft's, which tests for the EMPTY instance itself; here
     * that matters because the with methods below never hand back EMPTY.
     */
    public boolean isEmpty() {
        return this == EMPTY || equals(EMPTY);
    }

    /**
     * Each with method builds a new Style even when the value is unchanged, where Minecraft's
     * returns this when nothing changes and EMPTY when the result is empty; so withBold(null) on
     * EMPTY gives an equal but separate object.
     */
    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(@Nullable Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withStrikethrough(@Nullable Boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withObfuscated(@Nullable Boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** This style with one formatting applied; RESET clears everything. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }

    /** This style with its unset values taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (isEmpty()) return parent;
        if (parent.isEmpty()) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }

    /** The style's fields as they appear in a component's map. */
    public static final class Serializer {
        /**
         * Only these six keys are read and written; the click, hover, insertion, font and
         * shadow-colour fields that Minecraft's codec also handles are ignored on decode here and
         * never written.
         */
        public static final MapCodec<Style> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                TextColor.CODEC.optionalFieldOf("color").forGetter(s -> Optional.ofNullable(s.color)),
                Codec.BOOL.optionalFieldOf("bold").forGetter(s -> Optional.ofNullable(s.bold)),
                Codec.BOOL.optionalFieldOf("italic").forGetter(s -> Optional.ofNullable(s.italic)),
                Codec.BOOL.optionalFieldOf("underlined").forGetter(s -> Optional.ofNullable(s.underlined)),
                Codec.BOOL.optionalFieldOf("strikethrough").forGetter(s -> Optional.ofNullable(s.strikethrough)),
                Codec.BOOL.optionalFieldOf("obfuscated").forGetter(s -> Optional.ofNullable(s.obfuscated))
        ).apply(i, Style::create));
        public static final Codec<Style> CODEC = MAP_CODEC.codec();

        private Serializer() {
        }
    }
}
