package com.talvitec.model.core2;

/** Told after a CommandManager executed, undid or redid a command. */
public interface CommandListener {
    void executed(CommandManager manager, Command command);

    void undone(CommandManager manager, Command command);

    void redone(CommandManager manager, Command command);
}
