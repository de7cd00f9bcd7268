// Stand-in for the command library's string argument: word() reads one space-free token.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        String s = reader.readUnquotedString();
        // Brigadier's word() returns the empty string here instead of throwing.
        if (s.isEmpty()) throw new CommandSyntaxException("Expected a word");
        return s;
    }
}
