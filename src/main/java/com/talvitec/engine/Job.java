package com.talvitec.engine;

/** Work run on the engine's worker thread; anything it throws goes to error. */
public interface Job {
    void run(Engine engine);

    void error(Throwable e);
}
