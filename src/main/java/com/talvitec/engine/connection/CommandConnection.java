/*
 * Splits a stored command string into words and lets ProcessConnection start it as a process.
 */
package com.talvitec.engine.connection;

import java.util.ArrayList;
import java.util.List;

/** Starts a command line and talks to it over its standard input and output. */
public final class CommandConnection extends ProcessConnection {
    private final String command;

    public CommandConnection(String name, String command) {
        super(name);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    // Words split at blanks; double quotes group words.
    @Override
    List<String> commandLine() {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        // A quote toggles grouping and is dropped, and blanks inside quotes stay in the word: run
        // "my file" -x gives [run, my file, -x], and "" alone still yields one empty word.
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null)
                    word = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null)
                    words.add(word.toString());
                word = null;
            } else {
                if (word == null)
                    word = new StringBuilder();
                word.append(c);
            }
        }
        // Adds the last word, since the loop only ends a word at an unquoted blank.
        if (word != null)
            words.add(word.toString());
        return words;
    }
}
