// Stand-in for the command library's dispatcher (com.mojang.brigadier.CommandDispatcher): parses typed commands against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, List.of(), Map.of());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    // Runs the command of the last matched node; leftover text or a node without one is an error.
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.hasLeftover()) {
            // Brigadier throws a lone recorded parse error even when no node matched; this stub
            // throws it only when at least one node matched.
            if (!parse.nodes.isEmpty() && parse.exceptions.size() == 1) {
                throw parse.exceptions.values().iterator().next();
            }
            String rest = parse.input.substring(parse.cursor);
            if (!parse.nodes.isEmpty() && !rest.isBlank()) {
                throw new CommandSyntaxException("Incorrect argument for command", parse.input, parse.cursor);
            }
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input, parse.cursor);
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1).node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input, parse.input.length());
        }
        return command.run(new CommandContext<>(parse.source, parse.input, parse.arguments));
    }

    // Completions for the end of the input: the piece being typed, offered by the nodes that could come there.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        List<ParseResults.ParsedNode<S>> nodes = parse.nodes;
        int end = parse.input.length();
        CommandNode<S> parent = root;
        int start = 0;
        if (!nodes.isEmpty()) {
            ParseResults.ParsedNode<S> last = nodes.get(nodes.size() - 1);
            if (last.end() == end) {
                // The last piece may still be unfinished: offer its siblings.
                parent = nodes.size() >= 2 ? nodes.get(nodes.size() - 2).node() : root;
                start = last.start();
            } else {
                parent = last.node();
                start = Math.min(last.end() + 1, end);
            }
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.input, parse.arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(parse.input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
        // Suggestions from all children are concatenated in child order, keeping duplicates and
        // unsorted. Brigadier instead merges them into one list without duplicates, sorted
        // ignoring case.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(v -> {
            List<Suggestion> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) {
                all.addAll(f.join().getList());
            }
            return new Suggestions(all);
        });
    }

    // Tries each usable child at the cursor; keeps the first parse that reads the whole input cleanly.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
            List<ParseResults.ParsedNode<S>> nodesSoFar, Map<String, Object> argsSoFar) {
        String input = reader.getString();
        int start = reader.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader r = new StringReader(input);
            r.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(argsSoFar);
            try {
                child.parse(r, args);
                if (r.canRead() && r.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, r.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<ParseResults.ParsedNode<S>> nodes = new ArrayList<>(nodesSoFar);
            nodes.add(new ParseResults.ParsedNode<>(child, start, r.getCursor()));
            ParseResults<S> candidate;
            // No redirect or fork is followed here. Brigadier continues through a node's redirect
            // target and then needs only one further character.
            if (r.canRead(2)) {
                r.skip();
                candidate = parseNodes(child, r, source, nodes, args);
            } else {
                candidate = new ParseResults<>(source, input, nodes, args, r.getCursor(), Map.of());
            }
            if (best == null || isBetter(candidate, best)) {
                best = candidate;
            }
        }
        if (best == null) {
            return new ParseResults<>(source, input, nodesSoFar, argsSoFar, start, errors);
        }
        return best;
    }

    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        if (a.hasLeftover() != b.hasLeftover()) {
            return !a.hasLeftover();
        }
        return a.exceptions.isEmpty() && !b.exceptions.isEmpty();
    }

    // A literal named exactly as the next word wins over everything else at that position.
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return List.of(child);
            }
        }
        return new ArrayList<>(node.getChildren());
    }
}
