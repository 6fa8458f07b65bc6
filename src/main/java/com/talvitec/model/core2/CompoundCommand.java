/*
 * Groups commands so that a CommandManager records them as a single history entry. execute and
 * redo run them in insertion order and undo runs them in reverse, so each undo sees the state its
 * own command left.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/** Several commands as one undo step; undone in reverse order. */
public class CompoundCommand implements Command {
    private final List<Command> commands = new ArrayList<>();

    public CompoundCommand(Command... commands) {
        for (Command c : commands)
            this.commands.add(c);
    }

    public void add(Command command) {
        commands.add(command);
    }

    public List<Command> getCommands() {
        return commands;
    }

    @Override
    public void execute() {
        for (Command c : commands)
            c.execute();
    }

    @Override
    public void undo() {
        for (int i = commands.size() - 1; i >= 0; i--)
            commands.get(i).undo();
    }

    @Override
    public void redo() {
        for (Command c : commands)
            c.redo();
    }

    @Override
    public Element getModifiedElement() {
        // Reports the last command's element, so the highlight goes to the final change. An empty
        // compound reports null.
        return commands.isEmpty() ? null : commands.get(commands.size() - 1).getModifiedElement();
    }
}
