// Stand-in for Brigadier's built-in exceptions, worded as Minecraft's English translations word them.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public final class BuiltInExceptions {
    private BuiltInExceptions() {}

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(arg -> new LiteralMessage(String.format(format, arg)));
    }

    /**
     * Public constants here; Brigadier keeps these private and hands them out through methods of
     * the provider held in CommandSyntaxException.BUILT_IN_EXCEPTIONS.
     */
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND =
            simple("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal %s");
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string");
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE = dynamic("Invalid double '%s'");
    public static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = dynamic("Expected '%s'");
}
