// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command could not be parsed or run; its message is for the user. */
public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are never recorded here (writableStackTrace is false), while Brigadier
        // records them by default.
        super(message.getString(), null, true, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandExceptionType getType() {
        return type;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int from = Math.max(0, cursor - 10);
        return text + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}
