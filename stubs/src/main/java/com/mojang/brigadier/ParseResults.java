// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Optional;

/** A command line matched against the tree: the nodes it reached, or why it failed. */
public class ParseResults<S> {
    private final S source;
    private final StringReader reader;
    private final List<CommandNode<S>> nodes;
    /**
     * A single optional error, where Brigadier keeps a map of exceptions per node and a context
     * builder.
     */
    private final Optional<CommandSyntaxException> error;

    public ParseResults(S source, StringReader reader, List<CommandNode<S>> nodes, Optional<CommandSyntaxException> error) {
        this.source = source;
        this.reader = reader;
        this.nodes = nodes;
        this.error = error;
    }

    public S getSource() {
        return source;
    }

    public ImmutableStringReader getReader() {
        return reader;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    public Optional<CommandSyntaxException> getError() {
        return error;
    }
}
