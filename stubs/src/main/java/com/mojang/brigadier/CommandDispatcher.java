// Stand-in for the command library's dispatcher: holds the tree, parses a command line word by word and runs the command it reaches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();


    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Literals are tried before arguments; a node the source may not use is skipped. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        reader.skipWhitespace();
        while (reader.canRead()) {
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> lit && lit.getLiteral().equals(word) && child.canUse(source)) { next = child; break; }
            }
            // Brigadier looks only at a literal whose name matches the word, even if the source
            // may not use it, and parses every matching argument to keep the best; this falls back
            // to arguments and takes the first that parses.
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
                    reader.setCursor(start);
                    try {
                        args.put(arg.getName(), arg.getType().parse(reader));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        reader.setCursor(start);
                    }
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            reader.skipWhitespace();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }
}
