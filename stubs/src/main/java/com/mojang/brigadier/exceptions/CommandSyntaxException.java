// Stand-in for the command library's parse error (com.mojang.brigadier.exceptions.CommandSyntaxException): a readable message with where it happened.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    // "message at position N: ...last ten chars<--[HERE]" when the input is known.
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int to = Math.min(cursor, input.length());
        int from = Math.max(0, to - 10);
        return rawMessage + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, to) + "<--[HERE]";
    }
}
