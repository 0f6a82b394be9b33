// Stand-in for Brigadier's CommandDispatcher: registers literal trees and runs a command line against them. Words
// separated by spaces walk the nodes (literals first, then arguments); a node whose requirement the source fails
// is not there for it; the last node's command runs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second registration under the same literal replaces the first one here, whereas
        // Brigadier merges both trees into one root node.
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // The line is split into words on runs of spaces after trimming, with no quoting, unlike
        // Brigadier, which reads it character by character with a StringReader that also takes
        // quoted strings.
        Deque<String> words = new ArrayDeque<>(Arrays.asList(input.trim().split(" +")));
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = roots.get(words.peek());
        if (node == null || !node.getRequirement().test(source)) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        }
        words.pop();
        while (!words.isEmpty()) {
            node = next(node.getArguments(), words, arguments, source, input);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, Deque<String> words, Map<String, Object> arguments,
            S source, String input) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words.peek())
                    && child.getRequirement().test(source)) {
                words.pop();
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                Deque<String> remaining = new ArrayDeque<>(words);
                try {
                    Object value = argument.getType().parse(remaining);
                    arguments.put(argument.getName(), value);
                    words.clear();
                    words.addAll(remaining);
                    return child;
                } catch (CommandSyntaxException exception) {
                    failure = exception;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw new CommandSyntaxException(() -> "Incorrect argument for command at '" + words.peek() + "': " + input);
    }
}
