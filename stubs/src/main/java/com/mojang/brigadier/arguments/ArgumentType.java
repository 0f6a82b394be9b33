// Stand-in for Brigadier's ArgumentType: parses a value from the words of a command line, taking the words it uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

public interface ArgumentType<T> {
    /**
     * Takes whole words; Brigadier parses from a StringReader instead.
     */
    T parse(Deque<String> words) throws CommandSyntaxException;
}
