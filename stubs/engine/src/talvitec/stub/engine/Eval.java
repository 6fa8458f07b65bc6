// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

/** Evaluates bound expressions and statements on a valuation (variables, clocks, locations, frame). */
final class Eval {
    static final int FRAME = 64;

    /** A run-time error of the model (division by zero, index or range violation). */
    static final class EvalError extends RuntimeException {
        final Node at;
        EvalError(String msg, Node at) { super(msg, null, false, false); this.at = at; }
    }

    /** The valuation an expression is evaluated on. */
    static final class Ctx {
        final Model m; long[] v; double[] c; int[] locs; long[] f;
        boolean deadlock, returned; double retVal;
        Ctx(Model m, long[] v, double[] c, int[] locs, long[] f) { this.m = m; this.v = v; this.c = c; this.locs = locs; this.f = f; }
        Ctx(Model m, long[] v, double[] c, int[] locs) { this(m, v, c, locs, new long[FRAME]); }
    }

    static boolean holds(Node n, Ctx x) { return n == null || eval(n, x) != 0; }

    private static Node root(Node n) { while (n.kind == Node.IDX) n = n.a; return n; }

    /** Flat slot of a (possibly indexed) reference. */
    static long addr(Node n, Ctx x) {
        if (n.kind != Node.IDX) return n.slot;
        int[] d = n.a.dims;
        long i = (long) eval(n.b, x);
        if (i < 0 || i >= d[0]) throw new EvalError("Index out of range: " + Printer.print(n) + " (index " + i + ")", n);
        long stride = 1;
        for (int k = 1; k < d.length; k++) stride *= d[k];
        return addr(n.a, x) + i * stride;
    }

    private static double read(Node n, Ctx x) {
        Node r = root(n);
        if (n.dims != null && n.dims.length > 0 && r.kind != Node.CHN) throw new EvalError("An array is not a value: " + Printer.print(n), n);
        int a = (int) addr(n, x);
        switch (r.kind) {
            case Node.VAR: return x.v[a];
            case Node.CLK: return x.c[a];
            case Node.FRM: return x.f[a];
            default: return a; // channel id
        }
    }

    private static void write(Node n, double val, Ctx x) {
        Node r = root(n);
        int a = (int) addr(n, x);
        if (r.kind == Node.CLK) {
            if (val < 0) throw new EvalError("A clock cannot be negative: " + Printer.print(n), n);
            x.c[a] = val; return;
        }
        long l = (long) val;
        if (l < r.lo || l > r.hi) throw new EvalError("Out of range: " + Printer.print(n) + " = " + l + " (range " + r.lo + ".." + r.hi + ")", n);
        if (r.kind == Node.VAR) x.v[a] = l; else x.f[a] = l;
    }

    static double eval(Node n, Ctx x) {
        switch (n.kind) {
            case Node.NUM: case Node.CONST: return n.value;
            case Node.VAR: case Node.CLK: case Node.FRM: case Node.CHN: case Node.IDX: return read(n, x);
            case Node.LOC: return x.locs[n.slot] == (Integer) n.ref ? 1 : 0;
            case Node.DEADLOCK: return x.deadlock ? 1 : 0;
            case Node.UN: {
                double a = eval(n.a, x);
                switch (n.op) {
                    case "!": return a == 0 ? 1 : 0;
                    case "-": return -a;
                    case "~": return ~(long) a;
                    default: return a;
                }
            }
            case Node.BIN: return bin(n, x);
            case Node.COND: return eval(n.a, x) != 0 ? eval(n.b, x) : eval(n.c, x);
            case Node.ASG: {
                double v = eval(n.b, x);
                if (!n.op.equals("=")) v = arith(n.op.substring(0, n.op.length() - 1), read(n.a, x), v, n.clock, n);
                write(n.a, v, x);
                return v;
            }
            case Node.PRE: case Node.POST: {
                double old = read(n.a, x), v = old + (n.op.equals("++") ? 1 : -1);
                write(n.a, v, x);
                return n.kind == Node.PRE ? v : old;
            }
            case Node.QUANT: {
                double acc = n.op.equals("forall") ? 1 : 0;
                for (long i = n.lo; i <= n.hi; i++) {
                    x.f[n.slot] = i;
                    double v = eval(n.a, x);
                    if (n.op.equals("forall") && v == 0) return 0;
                    if (n.op.equals("exists") && v != 0) return 1;
                    if (n.op.equals("sum")) acc += v;
                }
                return acc;
            }
            case Node.CALL: {
                double a = eval(n.list.get(0), x);
                if (n.op.equals("abs")) return Math.abs(a);
                double b = eval(n.list.get(1), x);
                return n.op.equals("min") ? Math.min(a, b) : Math.max(a, b);
            }
            case Node.FUN: return call(n, x);
            default: throw new EvalError("Cannot evaluate " + Printer.print(n), n);
        }
    }

    private static double call(Node n, Ctx x) {
        Model.Fn fn = (Model.Fn) n.ref;
        long[] frame = new long[Math.max(FRAME, fn.frameSize)];
        for (int i = 0; i < fn.paramSlots.length; i++) frame[fn.paramSlots[i]] = (long) eval(n.list.get(i), x);
        long[] saved = x.f;
        x.f = frame;
        try {
            exec(fn.body, x);
        } finally {
            x.f = saved;
        }
        for (int i = 0; i < fn.paramSlots.length; i++)
            if (fn.ref[i]) write(n.list.get(i), frame[fn.paramSlots[i]], x);
        boolean r = x.returned;
        x.returned = false;
        if (!r && !fn.isVoid) throw new EvalError("Function " + fn.name + " returned no value", n);
        return x.retVal;
    }

    private static double bin(Node n, Ctx x) {
        switch (n.op) {
            case "&&": return eval(n.a, x) != 0 && eval(n.b, x) != 0 ? 1 : 0;
            case "||": return eval(n.a, x) != 0 || eval(n.b, x) != 0 ? 1 : 0;
            case "imply": return eval(n.a, x) == 0 || eval(n.b, x) != 0 ? 1 : 0;
            case ",": eval(n.a, x); return eval(n.b, x);
            default: return arith(n.op, eval(n.a, x), eval(n.b, x), n.clock, n);
        }
    }

    static double arith(String op, double a, double b, boolean real, Node at) {
        switch (op) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": case "%":
                if (b == 0) throw new EvalError("Division by zero: " + Printer.print(at), at);
                if (real) return op.equals("/") ? a / b : a % b;
                return op.equals("/") ? (long) a / (long) b : (long) a % (long) b;
            case "<": return a < b ? 1 : 0;
            case "<=": return a <= b ? 1 : 0;
            case ">": return a > b ? 1 : 0;
            case ">=": return a >= b ? 1 : 0;
            case "==": return a == b ? 1 : 0;
            case "!=": return a != b ? 1 : 0;
            case "&": return (long) a & (long) b;
            case "|": return (long) a | (long) b;
            case "^": return (long) a ^ (long) b;
            case "<<": return (long) a << (long) b;
            case ">>": return (long) a >> (long) b;
            default: throw new EvalError("Unknown operator " + op, at);
        }
    }

    /** Runs a statement; `return` sets x.returned. */
    static void exec(Node s, Ctx x) {
        if (s == null || x.returned) return;
        int guard = 0;
        switch (s.kind) {
            case Node.EXPR: eval(s.a, x); return;
            case Node.EMPTY: return;
            case Node.BLOCK: for (Node t : s.list) { exec(t, x); if (x.returned) return; } return;
            case Node.LOCALDECL: x.f[s.slot] = s.a == null ? 0 : (long) eval(s.a, x); return;
            case Node.IF: if (eval(s.a, x) != 0) exec(s.b, x); else exec(s.c, x); return;
            case Node.WHILE:
                while (!x.returned && eval(s.a, x) != 0) { exec(s.b, x); if (++guard > 1000000) throw new EvalError("Loop does not end", s); }
                return;
            case Node.DOWHILE:
                do { exec(s.b, x); if (++guard > 1000000) throw new EvalError("Loop does not end", s); } while (!x.returned && eval(s.a, x) != 0);
                return;
            case Node.FOR:
                if (s.a != null) eval(s.a, x);
                while (!x.returned && (s.b == null || eval(s.b, x) != 0)) {
                    exec(s.d, x);
                    if (s.c != null) eval(s.c, x);
                    if (++guard > 1000000) throw new EvalError("Loop does not end", s);
                }
                return;
            case Node.FORRANGE:
                for (long i = s.lo; i <= s.hi && !x.returned; i++) { x.f[s.slot] = i; exec(s.b, x); }
                return;
            case Node.RETURN:
                x.retVal = s.a == null ? 0 : eval(s.a, x);
                x.returned = true;
                return;
            default: eval(s, x);
        }
    }
}
