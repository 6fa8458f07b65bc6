// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import talvitec.stub.engine.Model.Edge;
import talvitec.stub.engine.Model.Proc;

/**
 * Semantics of the built system. A valuation is locations + integer variables + clock values.
 * Symbolic states use whole time units: a "zone" is the set of integer clock points reachable by
 * delay, clocks capped at cap (just above the largest constant compared with a clock).
 * Concrete states use real clock values; delay ranges come from the critical points of the guards.
 */
final class Sem {
    final Model m;
    int cap;

    Sem(Model m) { this.m = m; this.cap = m.maxConst + 1; }

    /** One participant of a transition: an edge with its select values. */
    static final class Part {
        final Edge e; final long[] sel;
        Part(Edge e, long[] sel) { this.e = e; this.sel = sel; }
    }
    /** An action: the parts of one transition (sender first). */
    static final class Combo {
        final List<Part> parts = new ArrayList<>();
        String key() {
            StringBuilder sb = new StringBuilder();
            for (Part p : parts) sb.append(p.e.proc).append(':').append(p.e.index).append(Arrays.toString(p.sel)).append(';');
            return sb.toString();
        }
    }
    /** A valuation. Clocks are doubles; symbolic states keep whole numbers in them. */
    static final class Val {
        final int[] locs; final long[] vars; final double[] clocks;
        Val(int[] l, long[] v, double[] c) { locs = l; vars = v; clocks = c; }
        Val copy() { return new Val(locs.clone(), vars.clone(), clocks.clone()); }
        Eval.Ctx ctx(Model m) { return new Eval.Ctx(m, vars, clocks, locs); }
        Val delayed(double d, int cap) {
            Val r = copy();
            for (int i = 0; i < r.clocks.length; i++) r.clocks[i] = cap > 0 ? Math.min(cap, r.clocks[i] + d) : r.clocks[i] + d;
            return r;
        }
        @Override public boolean equals(Object o) {
            Val v = (Val) o;
            return Arrays.equals(locs, v.locs) && Arrays.equals(vars, v.vars) && Arrays.equals(clocks, v.clocks);
        }
        @Override public int hashCode() { return Arrays.hashCode(locs) * 31 + Arrays.hashCode(vars) * 17 + Arrays.hashCode(clocks); }
    }

    Val initial() {
        Eval.Ctx x = m.initCtx();
        int[] locs = new int[m.procs.size()];
        for (Proc p : m.procs) locs[p.index] = p.init;
        return new Val(locs, x.v, new double[m.clockNames.size()]);
    }

    boolean invariants(Val v) {
        Eval.Ctx x = v.ctx(m);
        for (Proc p : m.procs) if (!Eval.holds(p.locs.get(v.locs[p.index]).inv, x)) return false;
        return true;
    }

    /** True when time may not pass (committed or urgent location). */
    boolean frozen(Val v) {
        for (Proc p : m.procs) {
            Model.Loc l = p.locs.get(v.locs[p.index]);
            if (l.committed || l.urgent) return true;
        }
        return false;
    }

    private boolean committed(Val v) {
        for (Proc p : m.procs) if (p.locs.get(v.locs[p.index]).committed) return true;
        return false;
    }

    // ---- enabled actions at one valuation
    /** All edge combinations whose guards hold at v (synchronisations matched, committed rule applied). */
    List<Combo> enabled(Val v) {
        Eval.Ctx x = v.ctx(m);
        List<List<Part>> all = new ArrayList<>();
        for (Proc p : m.procs) {
            List<Part> ps = new ArrayList<>();
            for (Edge e : p.edges) if (e.src == v.locs[p.index]) selections(e, x, ps);
            all.add(ps);
        }
        boolean com = committed(v);
        List<Combo> out = new ArrayList<>();
        for (List<Part> ps : all) {
            for (Part s : ps) {
                if (s.e.chan == null) { add(out, com, v, List.of(s)); continue; }
                if (!s.e.send) continue;
                for (List<Part> qs : all)
                    for (Part q : qs)
                        if (q.e.proc != s.e.proc && q.e.chan != null && !q.e.send && q.e.chan.slot == s.e.chan.slot) add(out, com, v, List.of(s, q));
            }
        }
        return out;
    }

    private void add(List<Combo> out, boolean com, Val v, List<Part> parts) {
        if (com) {
            boolean any = false;
            for (Part p : parts) if (m.procs.get(p.e.proc).locs.get(v.locs[p.e.proc]).committed) any = true;
            if (!any) return;
        }
        Combo c = new Combo();
        c.parts.addAll(parts);
        out.add(c);
    }

    /** Adds every select valuation of e whose guard holds. */
    private void selections(Edge e, Eval.Ctx x, List<Part> out) {
        int n = e.selects.size();
        long[] sel = new long[n];
        for (int i = 0; i < n; i++) { sel[i] = e.selects.get(i).lo; if (sel[i] > e.selects.get(i).hi) return; }
        while (true) {
            for (int i = 0; i < n; i++) x.f[e.selects.get(i).slot] = sel[i];
            if (Eval.holds(e.guard, x)) out.add(new Part(e, sel.clone()));
            int k = n - 1;
            while (k >= 0 && sel[k] == e.selects.get(k).hi) { sel[k] = e.selects.get(k).lo; k--; }
            if (k < 0) return;
            sel[k]++;
        }
    }

    /** Fires c at v: updates, after_update blocks, new locations. Null when the target invariant fails. */
    Val fire(Val v, Combo c) {
        Val r = v.copy();
        Eval.Ctx x = r.ctx(m);
        for (Part p : c.parts) {
            for (int i = 0; i < p.sel.length; i++) x.f[p.e.selects.get(i).slot] = p.sel[i];
            for (Node u : p.e.update) Eval.eval(u, x);
            r.locs[p.e.proc] = p.e.dst;
        }
        for (Node h : m.afterUpdate) Eval.exec(h, x);
        return invariants(r) ? r : null;
    }

    /** Finds the combination named by edge references (process, edge, select values). */
    Combo find(List<Combo> cs, List<long[]> refs) {
        for (Combo c : cs) {
            if (c.parts.size() != refs.size()) continue;
            boolean all = true;
            for (long[] r : refs) {
                boolean found = false;
                for (Part p : c.parts)
                    if (p.e.proc == r[0] && p.e.index == r[1] && Arrays.equals(p.sel, Arrays.copyOfRange(r, 2, r.length))) found = true;
                all &= found;
            }
            if (all) return c;
        }
        return null;
    }

    // ---- whole-unit (symbolic) steps
    /** One time unit later (clocks capped), or null if time cannot pass or the invariant forbids it. */
    Val tick(Val v) {
        if (frozen(v) || m.clockNames.isEmpty()) return null;
        Val r = v.delayed(1, cap);
        return invariants(r) ? r : null;
    }

    /** True when no action is possible at v or at any later whole-unit point. */
    boolean deadlocked(Val v) {
        for (Val w = v; w != null; ) {
            if (!enabled(w).isEmpty()) return false;
            Val n = tick(w);
            if (n == null || n.equals(w)) break;
            w = n;
        }
        return true;
    }

    /** A symbolic state: locations, variables and the set of integer clock points. */
    static final class Zone {
        final int[] locs; final long[] vars; final List<double[]> points;
        Zone(int[] l, long[] v, List<double[]> p) { locs = l; vars = v; points = p; }
        Val at(int i) { return new Val(locs, vars, points.get(i)); }
        boolean contains(double[] c) { for (double[] p : points) if (Arrays.equals(p, c)) return true; return false; }
    }

    /** Closes points under whole-unit delay; drops points violating the invariant; null when empty. */
    Zone close(int[] locs, long[] vars, List<double[]> pts) {
        TreeSet<double[]> set = new TreeSet<>(Arrays::compare);
        for (double[] p : pts) {
            Val v = new Val(locs, vars, p);
            if (!invariants(v)) continue;
            while (v != null && set.add(v.clocks)) v = tick(v);
        }
        return set.isEmpty() ? null : new Zone(locs, vars, new ArrayList<>(set));
    }

    Zone initialZone() {
        Val v = initial();
        return close(v.locs, v.vars, List.of(v.clocks));
    }

    /** A symbolic transition: the combination and its target (null = not takeable). */
    static final class ZStep {
        final Combo combo; final Zone target;
        ZStep(Combo c, Zone t) { combo = c; target = t; }
    }

    /** Successors of a zone: per combination and per resulting discrete part, one target. */
    List<ZStep> successors(Zone z) {
        Map<String, Combo> combos = new LinkedHashMap<>();
        Map<String, Map<String, List<Val>>> targets = new LinkedHashMap<>();
        for (int i = 0; i < z.points.size(); i++) {
            Val v = z.at(i);
            for (Combo c : enabled(v)) {
                String k = c.key();
                combos.putIfAbsent(k, c);
                Map<String, List<Val>> g = targets.computeIfAbsent(k, q -> new LinkedHashMap<>());
                Val t = fire(v, c);
                if (t != null) g.computeIfAbsent(Arrays.toString(t.locs) + Arrays.toString(t.vars), q -> new ArrayList<>()).add(t);
            }
        }
        List<ZStep> out = new ArrayList<>();
        for (Map.Entry<String, Combo> e : combos.entrySet()) {
            Map<String, List<Val>> g = targets.get(e.getKey());
            if (g.isEmpty()) { out.add(new ZStep(e.getValue(), null)); continue; }
            for (List<Val> vs : g.values()) {
                List<double[]> pts = new ArrayList<>();
                for (Val v : vs) pts.add(v.clocks);
                out.add(new ZStep(e.getValue(), close(vs.get(0).locs, vs.get(0).vars, pts)));
            }
        }
        return out;
    }

    // ---- concrete (real time) steps
    /** Delays in [0,max] at which some guard or invariant may change truth value, sorted. */
    double[] critical(Val v, double max) {
        TreeSet<Double> ts = new TreeSet<>();
        ts.add(0.0); ts.add(max);
        for (int k = 0; k <= Math.min(max, 20000); k++) ts.add((double) k);
        for (double c : v.clocks) {
            double frac = c - Math.floor(c);
            if (frac > 1e-9) for (int k = 1; k <= Math.min(max, 20000) + 1; k++) { double t = k - frac; if (t > 0 && t < max) ts.add(t); }
        }
        double[] out = new double[ts.size()];
        int i = 0;
        for (double d : ts) out[i++] = d;
        return out;
    }

    /** Sample delays: the critical points and the midpoints between them. */
    double[] samples(Val v, double max) {
        double[] c = critical(v, max);
        if (c.length == 1) return c;
        double[] s = new double[c.length * 2 - 1];
        for (int i = 0; i < c.length; i++) { s[2 * i] = c[i]; if (i + 1 < c.length) s[2 * i + 1] = (c[i] + c[i + 1]) / 2; }
        return s;
    }

    /** Largest delay the invariants allow from v (at most max), as {value, strict?1:0}. */
    double[] maxDelay(Val v, double max) {
        if (frozen(v)) return new double[]{0, 0};
        double[] s = samples(v, max);
        for (int i = 1; i < s.length; i++)
            if (!invariants(v.delayed(s[i], 0))) return new double[]{s[i - 1], i % 2 == 0 ? 1 : 0};
        return new double[]{max, 0};
    }

    /** A concrete choice: combination and delay ranges in [0,max] in which it is enabled. */
    static final class Choice {
        final Combo combo; final List<double[]> ranges = new ArrayList<>();
        Choice(Combo c) { combo = c; }
    }

    List<Choice> choices(Val v, double max) {
        double lim = maxDelay(v, max)[0];
        double[] s = frozen(v) ? new double[]{0} : samples(v, lim);
        Map<String, Choice> out = new LinkedHashMap<>();
        Map<String, double[]> open = new LinkedHashMap<>();
        for (double t : s) {
            Val w = v.delayed(t, 0);
            List<String> now = new ArrayList<>();
            for (Combo c : enabled(w)) {
                if (fire(w, c) == null) continue;
                String k = c.key();
                out.computeIfAbsent(k, q -> new Choice(c));
                now.add(k);
                double[] r = open.get(k);
                if (r == null) open.put(k, new double[]{t, t}); else r[1] = t;
            }
            for (String k : new ArrayList<>(open.keySet()))
                if (!now.contains(k)) out.get(k).ranges.add(open.remove(k));
        }
        for (Map.Entry<String, double[]> e : open.entrySet()) out.get(e.getKey()).ranges.add(e.getValue());
        // combinations enabled in the discrete sense only (blocked): listed with no range
        for (Combo c : enabledIgnoringClocks(v)) out.putIfAbsent(c.key(), new Choice(c));
        return new ArrayList<>(out.values());
    }

    /** Gantt bars {value, from, to} over the delays in [0,lim] from v: per entry {cond, value}, where cond holds, split where the value changes. */
    List<double[]> bars(Val v, double lim, List<Node[]> entries) {
        double[] s = samples(v, lim);
        List<double[]> out = new ArrayList<>();
        for (Node[] e : entries) {
            double[] open = null;
            for (double t : s) {
                Eval.Ctx x = v.delayed(t, 0).ctx(m);
                Double val = Eval.holds(e[0], x) ? Eval.eval(e[1], x) : null;
                if (open != null && (val == null || val != open[0])) { out.add(open); open = null; }
                if (val != null) { if (open == null) open = new double[]{val, t, t}; else open[2] = t; }
            }
            if (open != null) out.add(open);
        }
        return out;
    }

    /** Combinations at a late point in time (shows edges that are blocked now but may be enabled later or earlier). */
    private List<Combo> enabledIgnoringClocks(Val v) {
        return frozen(v) ? List.of() : enabled(v.delayed(cap + 1, 0));
    }
}
