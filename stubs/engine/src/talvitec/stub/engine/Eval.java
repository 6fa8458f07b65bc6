// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

/** Evaluates bound expressions and statements on a valuation (variables, clocks, locations, frame). */
final class Eval {
    static final int FRAME = 64;

    /** A run-time error of the model (division by zero, range violation). */
    static final class EvalError extends RuntimeException {
        final Node at;
        EvalError(String msg, Node at) { super(msg, null, false, false); this.at = at; }
    }

    /** The valuation an expression is evaluated on. */
    static final class Ctx {
        final Model m; long[] v; double[] c; int[] locs; long[] f;
        boolean deadlock;
        Ctx(Model m, long[] v, double[] c, int[] locs, long[] f) { this.m = m; this.v = v; this.c = c; this.locs = locs; this.f = f; }
        Ctx(Model m, long[] v, double[] c, int[] locs) { this(m, v, c, locs, new long[FRAME]); }
    }

    static boolean holds(Node n, Ctx x) { return n == null || eval(n, x) != 0; }

    private static double read(Node n, Ctx x) {
        int a = n.slot;
        switch (n.kind) {
            case Node.VAR: return x.v[a];
            case Node.CLK: return x.c[a];
            case Node.FRM: return x.f[a];
            default: return a; // channel id
        }
    }

    private static void write(Node n, double val, Ctx x) {
        int a = n.slot;
        if (n.kind == Node.CLK) {
            if (val < 0) throw new EvalError("A clock cannot be negative: " + Printer.print(n), n);
            x.c[a] = val; return;
        }
        long l = (long) val;
        if (l < n.lo || l > n.hi) throw new EvalError("Out of range: " + Printer.print(n) + " = " + l + " (range " + n.lo + ".." + n.hi + ")", n);
        if (n.kind == Node.VAR) x.v[a] = l; else x.f[a] = l;
    }

    static double eval(Node n, Ctx x) {
        switch (n.kind) {
            case Node.NUM: case Node.CONST: return n.value;
            case Node.VAR: case Node.CLK: case Node.FRM: case Node.CHN: return read(n, x);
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
            default: throw new EvalError("Cannot evaluate " + Printer.print(n), n);
        }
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

    /** Runs a statement: a block or an expression statement. */
    static void exec(Node s, Ctx x) {
        if (s.kind == Node.BLOCK) {
            for (Node t : s.list) exec(t, x);
        } else {
            eval(s.a, x);
        }
    }
}
