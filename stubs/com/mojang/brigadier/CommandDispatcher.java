// Stand-in for Brigadier (not served by any reachable registry): the members the mod and the stand-in console use.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the line word by word from the root: a literal child named by the next word is the
     * only candidate when there is one, else each argument child is tried in order. A node the
     * source may not use ends the parse, and the last node reached must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at " + reader.getCursor());
                reader.skip();
            }
            CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> literal = parent.getChild(word);
            if (literal != null && literal.isLiteral()) {
                if (!literal.canUse(source)) throw new CommandSyntaxException("Unknown or incomplete command");
                node = literal;
                continue;
            }
            reader.setCursor(start);
            CommandNode<S> next = null;
            CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command");
            for (CommandNode<S> child : parent.getChildren()) {
                if (child.isLiteral() || !child.canUse(source)) continue;
                try {
                    arguments.put(child.getName(), child.getType().parse(reader));
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    failure = e;
                }
            }
            if (next == null) throw failure;
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
