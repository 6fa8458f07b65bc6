/*
 * Keeps two stacks of commands. execute runs a command and pushes it on done. undo reverts the top
 * of done and moves it to undone, and redo reruns it and moves it back. A new execute empties
 * undone, so redo is only possible right after undos. Listeners are told after each step.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/** Undo/redo history of one document or query list. */
public class CommandManager {
    private final List<Command> done = new ArrayList<>();
    private final List<Command> undone = new ArrayList<>();
    private final List<CommandListener> listeners = new ArrayList<>();

    public CommandManager() {
    }

    public void execute(Command command) {
        // The command runs before it is recorded, so if execute throws, neither stack changes.
        command.execute();
        done.add(command);
        undone.clear();
        // Iterating over an array copy lets a listener add or remove listeners during notification
        // without a ConcurrentModificationException.
        for (CommandListener l : listeners.toArray(new CommandListener[0]))
            l.executed(this, command);
    }

    public boolean canUndo() {
        return !done.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public Command getLastCommand() {
        return done.isEmpty() ? null : done.get(done.size() - 1);
    }

    public void undo() {
        if (done.isEmpty())
            return;
        Command command = done.remove(done.size() - 1);
        command.undo();
        undone.add(command);
        for (CommandListener l : listeners.toArray(new CommandListener[0]))
            l.undone(this, command);
    }

    public void redo() {
        if (undone.isEmpty())
            return;
        Command command = undone.remove(undone.size() - 1);
        command.redo();
        done.add(command);
        for (CommandListener l : listeners.toArray(new CommandListener[0]))
            l.redone(this, command);
    }

    public void addCommandListener(CommandListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeCommandListener(CommandListener listener) {
        listeners.remove(listener);
    }
}
