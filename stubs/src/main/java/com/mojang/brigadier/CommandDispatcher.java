// Stand-in for Brigadier's CommandDispatcher: parses a command line word by word and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, while Brigadier's register returns the built node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Splits the input on whitespace, so every argument value is one word, unlike Brigadier, where
     * argument types read a StringReader and can take quoted text.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            node = next(node.getChildren(), word, source, arguments);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** A literal that matches the word wins; otherwise the first argument whose type parses it. */
    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return child;
        }
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source) || !(child instanceof RequiredArgumentBuilder<?, ?> argument)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
