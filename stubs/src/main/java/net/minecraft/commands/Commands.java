// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Predicate;

/** The server's command tree, and helpers to build commands. */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    /**
     * The dispatcher starts empty in this stub, whereas Minecraft's Commands constructor registers
     * all the vanilla commands into it.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /** Runs a typed line (a leading slash is dropped); errors go back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(line, source), line);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // This stub sends only the exception text, whereas Minecraft also sends a line showing
            // the input up to the error position.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
