// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The command tree: registers commands, parses typed lines and runs them. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Walks the tree word by word, taking only the nodes the source may use. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        List<CommandNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        reader.skipWhitespace();
        while (reader.canRead()) {
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            // Children are looked up only by the exact word, so only literal nodes can match and
            // no argument values are parsed; Brigadier instead tries every relevant child,
            // including argument nodes, and keeps the best parse.
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                reader.setCursor(start);
                SimpleCommandExceptionType type = node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT;
                return new ParseResults<>(source, reader, nodes, Optional.of(type.createWithContext(reader)));
            }
            nodes.add(child);
            node = child;
            reader.skipWhitespace();
        }
        return new ParseResults<>(source, reader, nodes, Optional.empty());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError().isPresent()) throw parse.getError().get();
        List<CommandNode<S>> nodes = parse.getNodes();
        Command<S> command = nodes.isEmpty() ? null : nodes.getLast().getCommand();
        if (command == null) throw INCOMPLETE.createWithContext(parse.getReader());
        // The argument map is always empty here, whereas Brigadier fills the context with the
        // parsed argument values.
        CommandContext<S> context = new CommandContext<>(parse.getSource(), Map.of(), command, List.copyOf(nodes));
        return command.run(context);
    }
}
