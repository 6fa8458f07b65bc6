// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.List;

/** A syntax tree node of the modelling language: expressions, statements and declarations share it. */
final class Node {
    // Expression kinds (as parsed)
    static final int NUM = 0, ID = 1, UN = 2, BIN = 3, ASG = 4, COND = 5, DOT = 8, PRE = 10, POST = 11, DEADLOCK = 12;
    // Bound references (after name resolution)
    static final int VAR = 20, CLK = 21, FRM = 22, CHN = 23, LOC = 24, CONST = 26;
    // Statements
    static final int EXPR = 40, BLOCK = 41;

    int kind;
    String op;          // operator or name
    Node a, b, c;       // operands
    List<Node> list;    // block statements
    long value;         // NUM/CONST value
    int slot;           // VAR/CLK/FRM/CHN slot, LOC process
    int lo = Integer.MIN_VALUE, hi = Integer.MAX_VALUE; // range of a select variable or a VAR
    boolean clock;      // expression's value depends on clocks
    Object ref;         // LOC: location index
    Object place;       // bound nodes: the Model.Place of the label they come from
    int line, col, endLine, endCol;

    Node(int kind, String op) { this.kind = kind; this.op = op; }

    Node at(Node from) {
        line = from.line; col = from.col; endLine = from.endLine; endCol = from.endCol; return this;
    }

    Node span(Node from, Node to) {
        line = from.line; col = from.col; endLine = to.endLine; endCol = to.endCol; return this;
    }

    static Node num(long v) { Node n = new Node(NUM, null); n.value = v; return n; }

    @Override public String toString() { return Printer.print(this); }
}
