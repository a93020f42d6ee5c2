// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

import java.util.Objects;

/** A text colour: an RGB value, maybe named after a chat formatting. */
public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);

    private final int value;
    private final @Nullable String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static @Nullable TextColor fromLegacyFormat(ChatFormatting formatting) {
        Integer color = formatting.getColor();
        return formatting.isColor() && color != null ? new TextColor(color, formatting.getName()) : null;
    }

    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // There is no range check: "#1000000" parses to 16777216 and the constructor masks
                // it to 0, and "#-1" becomes 0xFFFFFF, where Minecraft rejects values outside 0 to
                // 0xFFFFFF as out of range.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        TextColor color = formatting == null ? null : fromLegacyFormat(formatting);
        return color != null ? DataResult.success(color) : DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && value == other.value && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
