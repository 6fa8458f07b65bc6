package com.talvitec.engine;

import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.RandomTransition;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the engine server: keeps the named connections, runs submitted jobs one at a time on
 * its own worker thread and answers the model questions through the selected connection.
 */
public class Engine {
    // Guards the connection registry only; callers lock the engine itself around long calls.
    private final Object connectionLock = new Object();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Connection connection;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "Engine.worker");
        thread.setDaemon(true);
        return thread;
    });

    /** Queues the job; it runs on the worker thread and anything it throws goes to job.error. */
    public void submit(final Job job) {
        worker.execute(() -> {
            try {
                job.run(this);
            }
            catch (Throwable t) {
                job.error(t);
            }
        });
    }

    /** Replaces the known connections. The selected one stays selected if its name is still listed. */
    public void resetConnections(final List<Connection> list) {
        synchronized (connectionLock) {
            connections.clear();
            for (final Connection c : list)
                connections.put(c.getName(), c);
            if (connection != null)
                connection = connections.get(connection.getName());
        }
    }

    /** The known connections by name, in the order they were given. */
    public Map<String, Connection> getConnections() {
        synchronized (connectionLock) {
            return new LinkedHashMap<>(connections);
        }
    }

    /** Selects the connection with this name; an unknown name leaves none selected. */
    public void setConnectionMode(final String name) {
        synchronized (connectionLock) {
            connection = connections.get(name);
        }
    }

    /** The selected connection, or null. */
    public Connection getConnection() {
        synchronized (connectionLock) {
            return connection;
        }
    }

    public void connect() throws EngineException, IOException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void tryConnect() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disconnect() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void cancel() {
        throw new UnsupportedOperationException("not written yet");
    }

    public EngineOptions getOptions() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setOptionSettings(EngineSettings settings) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Compiles the document; problems are added to the list. Null when it cannot be built. */
    public TalvitecSystem getSystem(Document document, List problems) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The system built last. */
    public TalvitecSystem getSystem() {
        throw new UnsupportedOperationException("not written yet");
    }

    public LscProcess getLscProcess(Document document, List problems) {
        throw new UnsupportedOperationException("not written yet");
    }

    public ArrayList getStrategies(boolean symbolic) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setStrategy(String name, boolean symbolic) {
        throw new UnsupportedOperationException("not written yet");
    }

    public SymbolicState getInitialState(TalvitecSystem system) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The SymbolicTransitions leaving the state. */
    public ArrayList getTransitions(TalvitecSystem system, SymbolicState state) {
        throw new UnsupportedOperationException("not written yet");
    }

    public ConcreteState getConcreteInitialState(TalvitecSystem system, String strategy) {
        throw new UnsupportedOperationException("not written yet");
    }

    public ConcreteSuccessor getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges,
            double absTime, double delay, double maxDelay) throws CloneNotSupportedException {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataSet2D getConcreteHorizon(TalvitecSystem system, ConcreteState state, double horizon) {
        throw new UnsupportedOperationException("not written yet");
    }

    public RandomTransition getRandomTransition(TalvitecSystem system, ConcreteState state,
            RandomTransitionQuery.RandomSemantics semantics) {
        throw new UnsupportedOperationException("not written yet");
    }

    public QueryResult query(TalvitecSystem system, Query query, QueryFeedback feedback) {
        throw new UnsupportedOperationException("not written yet");
    }
}
