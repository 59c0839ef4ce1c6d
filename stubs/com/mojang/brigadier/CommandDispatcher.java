// Stand-in for Brigadier's CommandDispatcher: holds the merged command tree, runs and completes command lines;
// a node whose requirement the source fails is not there for it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing here, while Brigadier's register returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        addChild(root, command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<String> tokens = split(input);
        Map<String, Object> args = new HashMap<>();
        if (tokens.isEmpty()) {
            throw unknown(input);
        }
        ArgumentBuilder<S, ?> node = walk(tokens, args, input, source);
        if (node.getCommand() == null) {
            throw unknown(input);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Takes the raw line and the source and completes only the last space-separated word;
     * Brigadier's method takes the ParseResults made by parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int cut = input.lastIndexOf(' ');
        String partial = input.substring(cut + 1);
        List<String> tokens = split(cut < 0 ? "" : input.substring(0, cut));
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node;
        try {
            node = walk(tokens, args, input, source);
        } catch (CommandSyntaxException e) {
            return CompletableFuture.completedFuture(Suggestions.empty());
        }

        List<String> literals = new ArrayList<>();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(source, args);
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(partial)) {
                    literals.add(literal.getLiteral());
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?>) {
                SuggestionProvider<S> provider = asArgument(child).getSuggestionsProvider();
                // An argument without a provider offers nothing here, while Brigadier falls back
                // to the argument type's own suggestions.
                if (provider != null) {
                    try {
                        futures.add(provider.getSuggestions(context, new SuggestionsBuilder(partial)));
                    } catch (CommandSyntaxException e) {
                        // this provider offers nothing
                    }
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(ignored -> {
            TreeSet<String> all = new TreeSet<>(literals);
            for (CompletableFuture<Suggestions> future : futures) {
                all.addAll(future.join().getList());
            }
            return new Suggestions(new ArrayList<>(all));
        });
    }

    private ArgumentBuilder<S, ?> walk(List<String> tokens, Map<String, Object> args, String input, S source)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String token : tokens) {
            node = step(node, token, args, input);
            if (!node.getRequirement().test(source)) throw unknown(input);
        }
        return node;
    }

    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, String token, Map<String, Object> args,
            String input) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(token)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    args.put(argument.getName(), argument.getType().parse(token));
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure : unknown(input);
    }

    // Adds incoming below target, merging with a same-named child; the tree holds copies, never the caller's builders.
    private void addChild(ArgumentBuilder<S, ?> target, ArgumentBuilder<S, ?> incoming) {
        for (ArgumentBuilder<S, ?> existing : target.getChildren()) {
            if (sameNode(existing, incoming)) {
                merge(existing, incoming);
                return;
            }
        }
        ArgumentBuilder<S, ?> copy = emptyCopy(incoming).requires(incoming.getRequirement());
        target.then(copy);
        merge(copy, incoming);
    }

    private void merge(ArgumentBuilder<S, ?> target, ArgumentBuilder<S, ?> incoming) {
        if (target.getCommand() == null && incoming.getCommand() != null) {
            target.executes(incoming.getCommand());
        }
        if (target instanceof RequiredArgumentBuilder<?, ?> && asArgument(target).getSuggestionsProvider() == null) {
            asArgument(target).suggests(asArgument(incoming).getSuggestionsProvider());
        }
        for (ArgumentBuilder<S, ?> child : incoming.getChildren()) {
            addChild(target, child);
        }
    }

    private boolean sameNode(ArgumentBuilder<S, ?> a, ArgumentBuilder<S, ?> b) {
        if (a instanceof LiteralArgumentBuilder<?> la && b instanceof LiteralArgumentBuilder<?> lb) {
            return la.getLiteral().equals(lb.getLiteral());
        }
        if (a instanceof RequiredArgumentBuilder<?, ?> ra && b instanceof RequiredArgumentBuilder<?, ?> rb) {
            return ra.getName().equals(rb.getName());
        }
        return false;
    }

    private ArgumentBuilder<S, ?> emptyCopy(ArgumentBuilder<S, ?> node) {
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            return LiteralArgumentBuilder.literal(literal.getLiteral());
        }
        if (node instanceof RequiredArgumentBuilder<?, ?>) {
            return copyArgument(asArgument(node));
        }
        throw new IllegalArgumentException("Unsupported command node: " + node.getClass().getName());
    }

    private <T> RequiredArgumentBuilder<S, T> copyArgument(RequiredArgumentBuilder<S, T> argument) {
        return RequiredArgumentBuilder.<S, T>argument(argument.getName(), argument.getType())
                .suggests(argument.getSuggestionsProvider());
    }

    @SuppressWarnings("unchecked")
    private RequiredArgumentBuilder<S, ?> asArgument(ArgumentBuilder<S, ?> node) {
        return (RequiredArgumentBuilder<S, ?>) node;
    }

    private static List<String> split(String input) {
        List<String> tokens = new ArrayList<>();
        for (String part : input.split(" ")) {
            if (!part.isEmpty()) {
                tokens.add(part);
            }
        }
        return tokens;
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
