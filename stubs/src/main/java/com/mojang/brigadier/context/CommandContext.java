// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/** One run of a command: who runs it, the nodes it went through. */
public class CommandContext<S> {
    private final S source;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command, List<CommandNode<S>> nodes) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }
}
