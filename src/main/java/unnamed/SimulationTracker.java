/*
 * Counts a simulation trace's steps into per-process observers, passing each step's edges and
 * target locations to the observer at the process's index. The counts are +1 for add and
 * notifyEdgesTaken, and -1 for remove and notifyEdgesUndone. add and remove also pass the current
 * depth and move it up or down, so removes must unwind adds in reverse order. Nothing is recorded
 * unless tracing is true, and setObserverCount must come before setObserver and any event. Static
 * helpers place axis ticks and build the list of server connections from preferences.
 */
package unnamed;

import com.talvitec.engine.connection.CommandConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class SimulationTracker implements TraceListener {

    /**
     * This replaces the array with count empty slots, so any earlier observers are dropped and
     * must be set again.
     */
    public final void setObserverCount(int count) {
        this.observers = new CoverageData[count];
    }

    /**
     * The index is the process index used by the update methods. An observer set while tracing is
     * already on is enabled immediately.
     */
    public final void setObserver(int index, CoverageData observer) {
        this.observers[index] = observer;
        if (this.tracing) {
            observer.enable();
        }
    }

    @Override
    public final void clear() {
        // Every slot must hold an observer by the time clear runs, because each element is reset
        // without a null check.
        for (CoverageData o: this.observers) {
            o.reset();
        }
        this.depth = 0;
    }

    @Override
    public final void add(SymbolicTransition st) {
        SystemEdgeSelect[] edges;

        if (!this.tracing) {
            return;
        }
        if (st == null) {
            return;
        }
        edges = st.getEdges();
        // Without an edge selection, each process's location in the target state is counted,
        // observer i matched to location i. Every slot up to the location count must therefore be
        // filled.
        if (edges == null) {
            SystemLocation[] locations = st.getTarget().getLocations();
            for (int i = 0; i < locations.length; i++) {
                this.observers[i].update(locations[i].getLocation(), 1, this.depth);
            }
        } else {
            // Each selected edge is counted once for the edge and once for its target location, in
            // its process's observer at the current depth. Processes without an observer are
            // skipped.
            for (SystemEdgeSelect select: edges) {
                int i = select.getProcess().getIndex();
                if (this.observers[i] != null) {
                    final Edge e = select.getEdge();
                    this.observers[i].update(e, 1, this.depth);
                    this.observers[i].update(e.getTarget(), 1, this.depth);
                }
            }
        }
        // Depth is the number of steps recorded so far; for example, the third add records at
        // depth 2 and leaves depth at 3.
        this.depth++;
    }

    @Override
    public final void remove(SymbolicTransition st) {
        SystemEdgeSelect[] edges;

        if (!this.tracing) {
            return;
        }
        if (st == null) {
            return;
        }
        edges = st.getEdges();
        if (edges == null) {
            SystemLocation[] locations = st.getTarget().getLocations();
            for (int i = 0; i < locations.length; i++) {
                this.observers[i].update(locations[i].getLocation(), -1, this.depth);
            }
        } else {
            for (SystemEdgeSelect select: edges) {
                int i = select.getProcess().getIndex();
                if (this.observers[i] != null) {
                    final Edge e = select.getEdge();
                    this.observers[i].update(e, -1, this.depth);
                    this.observers[i].update(e.getTarget(), -1, this.depth);
                }
            }
        }
        this.depth--;
    }

    /**
     * Applies the same +1 counting as add, but through the update overload that takes no depth,
     * and leaves depth unchanged.
     */
    public final void notifyEdgesTaken(SymbolicTransition st) {
        SystemEdgeSelect[] edges;

        if (!this.tracing) {
            return;
        }
        if (st == null) {
            return;
        }
        edges = st.getEdges();
        if (edges == null) {
            SystemLocation[] locations = st.getTarget().getLocations();
            for (int i = 0; i < locations.length; i++) {
                this.observers[i].update(locations[i].getLocation(), 1);
            }
            return;
        }

        for (SystemEdgeSelect select: edges) {
            int i = select.getProcess().getIndex();
            if (this.observers[i] != null) {
                final Edge e = select.getEdge();
                this.observers[i].update(e, 1);
                this.observers[i].update(e.getTarget(), 1);
            }
        }
    }

    /**
     * Reverses notifyEdgesTaken with a count of -1; depth is unchanged.
     */
    public final void notifyEdgesUndone(SymbolicTransition st) {
        SystemEdgeSelect[] edges;

        if (!this.tracing) {
            return;
        }
        if (st == null) {
            return;
        }
        edges = st.getEdges();
        if (edges == null) {
            SystemLocation[] locations = st.getTarget().getLocations();
            for (int i = 0; i < locations.length; i++) {
                this.observers[i].update(locations[i].getLocation(), -1);
            }
            return;
        }

        for (SystemEdgeSelect select: edges) {
            int i = select.getProcess().getIndex();
            if (this.observers[i] != null) {
                final Edge e = select.getEdge();
                this.observers[i].update(e, -1);
                this.observers[i].update(e.getTarget(), -1);
            }
        }
    }

    /*
     * Computes evenly spaced tick positions from start towards stop,
     * each rounded to a multiple of lower.
     */
    public static double[] computeTicks(double step, double start,
            double stop, double lower, double size, double scale,
            double dataRange) {
        // The span is shortened by scale/size before it is divided; for example, start 0, stop 10,
        // scale 10 and size 100 give a range of 9.9.
        double range = stop-start-scale/size;
        double divs;
        // The division count is the smaller of the steps that fit dataRange and the lower units
        // that fit range, truncated to int; the spacing is then floored to a multiple of lower.
        // Continuing with step 1, lower 1 and dataRange 10: min(10, 9.9) truncates to 9, 9.9/9 is
        // 1.1, and flooring gives ds = 1. A count that truncates to 0 makes ds infinite.
        double ds = Math.floor(range / (int) Math.min(Math.floor(dataRange / step), range/lower) / lower) * lower;
        // A ds that is zero, negative, infinite or NaN falls back to a single division from start
        // to stop.
        if (ds > 0 && ds < Double.POSITIVE_INFINITY) {
            // Divisions are counted over the full span, not the shortened range; here 10/1 gives
            // 10 divisions, and so 11 ticks.
            divs = (int) Math.round((stop-start)/ds);
        } else {
            divs = 1;
            ds = stop - start;
        }
        // When ds is positive but stop is below start, divs is negative and no ticks are returned.
        if (divs < 0) {
            return new double[0];
        }
        double[] ticks = new double[(int)divs+1];
        for (int i=0; i <= divs; i++) {
            double t = start + ds*i;
            // Each tick is snapped to the nearest multiple of lower; in the example the ticks stay
            // at 0, 1, … 10.
            t = Math.round( t / lower ) * lower;
            ticks[i] = t;
        }
        return ticks;
    }

    /**
     * Chooses the server binary name for the running OS, then tries the per-OS bin directory under
     * the app dir, then the app dir's bin, then bin under the working directory. The first path
     * that exists and is executable is returned. Otherwise the per-OS path is returned even if it
     * is missing, so callers always get a path.
     */
    private static File findServerExecutable() {
        String executableName;
        switch(OperatingSystem.current()) {
            case LINUX:
            case SUNOS:
            case MACOS:
                executableName = "server";
                break;
            case WIN:
                executableName = "server.exe";
                break;
            default:
                throw new RuntimeException("Unknown operating system");
        }

        File[] possibleLocations = new File[3];

        File binFile;
        switch(OperatingSystem.current()) {
            case LINUX:
                binFile = new File(Main.getAppDir(), "bin-Linux");
                break;
            case SUNOS:
                binFile = new File(Main.getAppDir(), "bin-SunOS");
                break;
            case MACOS:
                binFile = new File(Main.getAppDir(), "bin-Darwin");
                break;
            case WIN:
                binFile = new File(Main.getAppDir(), "bin-Windows");
                break;
            default:
                throw new RuntimeException("Unknown operating system");
        }

        possibleLocations[0] = new File(binFile, executableName);
        possibleLocations[1] = new File(Main.getAppDir(), "bin/" + executableName);
        // This path is resolved against the process's working directory, not the app dir.
        possibleLocations[2] = new File("bin/" + executableName).getAbsoluteFile();

        for (File f: possibleLocations) {
            if (f.exists() && f.canExecute()) {
                return f;
            }
        }
        return possibleLocations[0];
    }

    /**
     * Builds the two fallback entries: the bundled local server and a remote server on localhost
     * port 2350.
     */
    public static List defaultConnections() {
        List connections = new ArrayList();
        connections.add(new LocalConnection("Bundled", findServerExecutable().getAbsolutePath()));
        connections.add(new RemoteConnection("Remote", "localhost", 2350));
        return connections;
    }

    /**
     * Each child node under the user preferences node is one saved connection: the child's name
     * becomes the connection name, and its type key picks the class. With no children, or when the
     * store cannot be read, the defaults are returned.
     */
    public static List loadConnections() {
        Preferences prefs = Preferences.userRoot().node("/com/talvitec/gui/connections");

        try {
            if (prefs.childrenNames().length > 0) {
                List connections = new ArrayList();

                for (String key : prefs.childrenNames()) {
                    Preferences node = prefs.node(key);
                    String typeStr = node.get("type", "");
                    if (typeStr.equals("Remote")) {
                        String host = node.get("serverHost", "localhost");
                        int port = node.getInt("serverPort", 2350);
                        connections.add(new RemoteConnection(key, host, port));
                    } else if (typeStr.equals("Local")) {
                        String executable = node.get("executable", "/");
                        connections.add(new LocalConnection(key, executable));
                    } else if (typeStr.equals("Command")) {
                        String command = node.get("command", "");
                        connections.add(new CommandConnection(key, command));
                    } else {
                        // An unknown type ends the whole load with a RuntimeException, which the
                        // BackingStoreException handler does not catch.
                        throw new RuntimeException("Cannot serialize connection type: " + typeStr);
                    }
                }

                // Any saved Bundled entry is replaced by one that points at the executable located
                // now, and that entry is put first.
                connections.removeIf((Predicate<Connection>) connection -> connection.getName().equals("Bundled"));
                connections.add(0, new LocalConnection("Bundled", findServerExecutable().getAbsolutePath()));

                return connections;
            }
        } catch (BackingStoreException e) {
            // fall back to the default connections
        }

        return defaultConnections();
    }

    /**
     * Indexed by process index; the edge branches skip null slots.
     */
    public CoverageData[] observers = null;
    /**
     * Checked first by every update method; while it is false, events are ignored and depth stays
     * unchanged.
     */
    public boolean tracing = false;
    /**
     * Adds minus removes since the last clear, counted only while tracing.
     */
    public int depth = 0;
}
