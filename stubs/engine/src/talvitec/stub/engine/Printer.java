// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

/** Turns a (parsed or bound) node back into text for descriptions and messages. */
final class Printer {
    static String print(Node n) {
        if (n == null) return "";
        switch (n.kind) {
            case Node.NUM: case Node.CONST: return Long.toString(n.value);
            case Node.ID: case Node.VAR: case Node.CLK: case Node.FRM: case Node.CHN:
                return n.op == null ? "?" : n.op;
            case Node.UN: return n.op.equals("!") || n.op.equals("?") ? (n.op.equals("?") ? print(n.a) + "?" : "!" + print(n.a)) : n.op + print(n.a);
            case Node.BIN: return n.op.equals(",") ? print(n.a) + ", " + print(n.b) : "(" + print(n.a) + " " + n.op + " " + print(n.b) + ")";
            case Node.ASG: return print(n.a) + " " + (n.op.equals("=") ? ":=" : n.op) + " " + print(n.b);
            case Node.COND: return "(" + print(n.a) + " ? " + print(n.b) + " : " + print(n.c) + ")";
            case Node.DOT: return print(n.a) + "." + n.op;
            case Node.LOC: return n.op;
            case Node.PRE: return n.op + print(n.a);
            case Node.POST: return print(n.a) + n.op;
            case Node.DEADLOCK: return "deadlock";
            default: return "...";
        }
    }
}
