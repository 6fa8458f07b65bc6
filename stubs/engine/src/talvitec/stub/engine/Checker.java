// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvitec.stub.engine.Sem.Combo;
import talvitec.stub.engine.Sem.Val;
import talvitec.stub.engine.Sem.Zone;
import talvitec.stub.engine.Sem.ZStep;

/** Checks E<> p, A[] p, E[] p and A<> p by explicit search over whole-unit states. */
final class Checker {
    static final int LIMIT = 2_000_000;
    static final Pattern QUERY = Pattern.compile("\\s*(E\\s*<>|A\\s*\\[\\s*\\]|E\\s*\\[\\s*\\]|A\\s*<>)(.*)", Pattern.DOTALL);

    /** Outcome: result letter, message, trace (list of zone steps starting with the initial zone) or null. */
    static final class Result {
        char result; String message; List<ZStep> trace;
        Result(char r, String msg) { result = r; message = msg; }
    }

    private final Sem sem;
    private final Model m;
    private final AtomicBoolean cancel;
    private final int order; // 0 breadth, 1 depth, 2 random depth
    private final Random random = new Random();
    private final IntConsumer stored; // hears the number of states stored after each new one

    Checker(Sem sem, int order, AtomicBoolean cancel, IntConsumer stored) {
        this.sem = sem;
        this.m = sem.m;
        this.order = order;
        this.cancel = cancel;
        this.stored = stored;
    }

    /** One explored state and how it was reached. */
    private static final class Entry {
        final Val v; final int parent; final Combo via; // via null = delay step
        Entry(Val v, int parent, Combo via) { this.v = v; this.parent = parent; this.via = via; }
    }

    private final List<Entry> states = new ArrayList<>();
    private final Map<Val, Integer> seen = new HashMap<>();

    private boolean holds(Node p, Val v) {
        Eval.Ctx x = v.ctx(m);
        if (usesDeadlock(p)) x.deadlock = sem.deadlocked(v);
        return Eval.eval(p, x) != 0;
    }

    private static boolean usesDeadlock(Node n) {
        if (n == null) return false;
        if (n.kind == Node.DEADLOCK) return true;
        return usesDeadlock(n.a) || usesDeadlock(n.b) || usesDeadlock(n.c);
    }

    /** Successors of a whole-unit state: one time unit (if allowed) and every action. */
    private List<Entry> next(int i) {
        Val v = states.get(i).v;
        List<Entry> out = new ArrayList<>();
        for (Combo c : sem.enabled(v)) {
            Val t = sem.fire(v, c);
            if (t != null) out.add(new Entry(t, i, c));
        }
        Val d = sem.tick(v);
        if (d != null) out.add(new Entry(d, i, null));
        if (order == 2) Collections.shuffle(out, random);
        return out;
    }

    private int add(Entry e) {
        Integer k = seen.get(e.v);
        if (k != null) return -1 - k;
        states.add(e);
        seen.put(e.v, states.size() - 1);
        stored.accept(states.size());
        if (states.size() > LIMIT) throw new IllegalStateException("The state space is too large (more than " + LIMIT + " states)");
        return states.size() - 1;
    }

    Result check(String formula, boolean diagnostic, boolean shortest) throws Lexer.ParseError {
        Matcher mt = QUERY.matcher(formula);
        if (!mt.matches()) throw new Lexer.ParseError("Expected a query of the form E<> p, A[] p, E[] p or A<> p", 1, 1, 1, 2);
        String q = mt.group(1).replaceAll("\\s", "");
        String body = mt.group(2);
        Node p = m.bindQuery(formula.substring(0, mt.start(2)).replaceAll("[^\n]", " ") + body); // keeps columns
        m.noteConstants(p);
        sem.cap = m.maxConst + 1;
        switch (q) {
            case "E<>": return reach(p, true, diagnostic, shortest);
            case "A[]": return reach(p, false, diagnostic, shortest);
            case "E[]": return always(p, true, diagnostic);
            default: return always(p, false, diagnostic);
        }
    }

    /** E<> p (want = true) or A[] p (look for a state violating p). */
    private Result reach(Node p, boolean want, boolean diagnostic, boolean shortest) {
        ArrayDeque<Integer> work = new ArrayDeque<>();
        work.add(add(new Entry(sem.initial(), -1, null)));
        if (!sem.invariants(sem.initial())) return new Result(want ? 'F' : 'T', "The initial state violates the invariants");
        while (!work.isEmpty()) {
            if (cancel.get()) return new Result('N', "Cancelled");
            int i = (order == 0 || shortest) ? work.pollFirst() : work.pollLast();
            if (holds(p, states.get(i).v) == want) {
                Result r = new Result(want ? 'T' : 'F', want ? "Property is satisfied." : "Property is not satisfied.");
                if (diagnostic) r.trace = trace(path(i));
                return r;
            }
            for (Entry e : next(i)) { int k = add(e); if (k >= 0) work.add(k); }
        }
        return new Result(want ? 'F' : 'T', (want ? "Property is not satisfied." : "Property is satisfied.") + " " + states.size() + " states explored.");
    }

    /** E[] p (want = true): a path on which p always holds, infinite or maximal. A<> p: the same for !p. */
    private Result always(Node p, boolean want, boolean diagnostic) {
        Val init = sem.initial();
        boolean ok = holds(p, init) == want;
        if (ok) {
            ArrayDeque<int[]> stack = new ArrayDeque<>(); // {state, next successor position}
            Map<Integer, List<Entry>> succ = new HashMap<>();
            java.util.Set<Integer> onStack = new java.util.HashSet<>();
            int s0 = add(new Entry(init, -1, null));
            stack.push(new int[]{s0, 0});
            onStack.add(s0);
            while (!stack.isEmpty()) {
                if (cancel.get()) return new Result('N', "Cancelled");
                int[] top = stack.peek();
                List<Entry> ns = succ.computeIfAbsent(top[0], this::next);
                if (ns.isEmpty()) return lasso(stack, want, diagnostic, "ends in a state without successors");
                if (top[1] >= ns.size()) { stack.pop(); onStack.remove(top[0]); succ.remove(top[0]); continue; }
                Entry e = ns.get(top[1]++);
                if (holds(p, e.v) != want) continue;
                Integer known = seen.get(e.v);
                if (known != null) {
                    if (onStack.contains(known)) {
                        List<Integer> ids = new ArrayList<>();
                        for (int[] f : stack) ids.add(0, f[0]);
                        List<Entry> path = new ArrayList<>();
                        for (int id : ids) path.add(states.get(id));
                        path.add(new Entry(e.v, top[0], e.via));
                        return lassoPath(path, want, diagnostic, "loops");
                    }
                    continue;
                }
                int k = add(new Entry(e.v, top[0], e.via));
                stack.push(new int[]{k, 0});
                onStack.add(k);
            }
        }
        return new Result(want ? 'F' : 'T', want ? "Property is not satisfied." : "Property is satisfied.");
    }

    private Result lasso(ArrayDeque<int[]> stack, boolean want, boolean diagnostic, String how) {
        List<Entry> path = new ArrayList<>();
        for (int[] f : stack) path.add(0, states.get(f[0]));
        return lassoPath(path, want, diagnostic, how);
    }

    private Result lassoPath(List<Entry> path, boolean want, boolean diagnostic, String how) {
        Result r = new Result(want ? 'T' : 'F', (want ? "Property is satisfied" : "Property is not satisfied") + " (a path " + how + ").");
        if (diagnostic) r.trace = trace(path);
        return r;
    }

    private List<Entry> path(int i) {
        List<Entry> out = new ArrayList<>();
        for (; i >= 0; i = states.get(i).parent) out.add(0, states.get(i));
        return out;
    }

    /** Replays the actions of a whole-unit path on zones, giving the symbolic trace. */
    private List<ZStep> trace(List<Entry> path) {
        List<ZStep> out = new ArrayList<>();
        Zone z = sem.initialZone();
        out.add(new ZStep(null, z));
        for (Entry e : path) {
            if (e.via == null) continue; // a delay step
            String key = e.via.key();
            ZStep pick = null;
            for (ZStep s : sem.successors(z)) {
                if (!s.combo.key().equals(key) || s.target == null) continue;
                if (java.util.Arrays.equals(s.target.locs, e.v.locs) && java.util.Arrays.equals(s.target.vars, e.v.vars)) { pick = s; break; }
            }
            if (pick == null) break;
            out.add(pick);
            z = pick.target;
        }
        return out;
    }
}
