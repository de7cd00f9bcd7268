// Stand-in for the command library's parse/run failure: a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's class has no String constructor and takes an exception type and message.
     */
    public CommandSyntaxException(String message) { super(message); }
}
