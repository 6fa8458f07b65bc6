// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.List;

/** A syntax tree node of the modelling language: expressions, statements and declarations share it. */
final class Node {
    // Expression kinds (as parsed)
    static final int NUM = 0, ID = 1, UN = 2, BIN = 3, ASG = 4, COND = 5, IDX = 6, CALL = 7, DOT = 8,
            QUANT = 9, PRE = 10, POST = 11, DEADLOCK = 12;
    // Bound references (after name resolution)
    static final int VAR = 20, CLK = 21, FRM = 22, CHN = 23, LOC = 24, FUN = 25, CONST = 26;
    // Statements
    static final int EXPR = 40, BLOCK = 41, IF = 42, WHILE = 43, FOR = 44, FORRANGE = 45, RETURN = 46,
            LOCALDECL = 47, DOWHILE = 48, EMPTY = 49;

    int kind;
    String op;          // operator or name
    Node a, b, c, d;    // operands / sub statements
    List<Node> list;    // arguments, block statements, indices
    long value;         // NUM/CONST value
    int slot;           // VAR/CLK/FRM/CHN base slot, LOC process
    int[] dims;         // array dimensions of a reference
    int lo = Integer.MIN_VALUE, hi = Integer.MAX_VALUE; // range of a quantifier/for variable or a VAR
    boolean clock;      // expression's value depends on clocks
    Object ref;         // FUN: Func; LOC: location index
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
