// Stand-in for the command library's parse outcome (com.mojang.brigadier.ParseResults): the nodes matched so far and what went wrong.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    // One matched node and the part of the input it covered.
    record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    final S source;
    final String input;
    final List<ParsedNode<S>> nodes;
    final Map<String, Object> arguments;
    // Where parsing stopped; anything after it was not understood.
    final int cursor;
    final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, String input, List<ParsedNode<S>> nodes, Map<String, Object> arguments, int cursor,
            Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.input = input;
        this.nodes = nodes;
        this.arguments = arguments;
        this.cursor = cursor;
        this.exceptions = exceptions;
    }

    boolean hasLeftover() {
        return cursor < input.length();
    }
}
