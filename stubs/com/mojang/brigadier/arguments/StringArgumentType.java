// Stand-in for Brigadier (not served by any reachable registry): the members the mod and the stand-in console use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word, up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** The whole rest of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text;
        if (greedy) {
            text = reader.getRemaining();
            reader.setCursor(reader.getCursor() + text.length());
        } else {
            text = reader.readUnquotedString();
        }
        if (text.isEmpty()) throw new CommandSyntaxException("Expected a string");
        return text;
    }
}
