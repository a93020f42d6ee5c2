// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** One face of a sign: four lines, a dye colour and the glow. Immutable. */
public class SignText {
    public static final int LINES = 4;
    private final Component[] messages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyMessages(), DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, DyeColor color, boolean hasGlowingText) {
        this.messages = messages;
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyMessages() {
        Component[] lines = new Component[LINES];
        Arrays.fill(lines, Component.empty());
        return lines;
    }

    /**
     * The filtered flag is ignored because this stub keeps one set of lines, while Minecraft
     * returns the filtered lines when asked for them.
     */
    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public Component[] getMessages(boolean filtered) {
        return messages.clone();
    }

    public SignText setMessage(int line, Component message) {
        Component[] lines = messages.clone();
        lines[line] = message;
        return new SignText(lines, color, hasGlowingText);
    }

    public DyeColor getColor() { return color; }

    public SignText setColor(DyeColor color) {
        return color == this.color ? this : new SignText(messages, color, hasGlowingText);
    }

    public boolean hasGlowingText() { return hasGlowingText; }

    public SignText setHasGlowingText(boolean glowing) {
        return glowing == hasGlowingText ? this : new SignText(messages, color, glowing);
    }
}
