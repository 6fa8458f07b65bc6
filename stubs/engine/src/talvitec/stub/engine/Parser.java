// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.ArrayList;
import java.util.List;

import talvitec.stub.engine.Lexer.ParseError;
import talvitec.stub.engine.Lexer.Tok;

/** Recursive-descent parser for declarations, statements, labels, system lines and queries. */
final class Parser {
    /** A type as written: base name, range and const prefix. */
    static final class Type {
        String base; // int, bool, clock or chan
        boolean isConst;
        Node lo, hi;
    }
    /** One declared name (variable or parameter). */
    static final class Var {
        Type type;
        String name;
        Node init;
        Node pos;
    }
    /** An after_update block. */
    static final class Hook { Node body; }
    static final class Inst { String name, template; List<Node> args = new ArrayList<>(); Node pos; }
    static final class SystemLine { List<String> names = new ArrayList<>(); List<Node> pos = new ArrayList<>(); }
    /** One row of the gantt section: `Name: cond -> value, ...;`. */
    static final class GanttRow { String name; List<Node[]> entries = new ArrayList<>(); }

    private final List<Tok> toks;
    private int p;

    Parser(String text) throws ParseError {
        this.toks = Lexer.lex(text == null ? "" : text);
    }

    // ---- token helpers
    private Tok peek() { return toks.get(p); }
    private Tok peek(int k) { return toks.get(Math.min(p + k, toks.size() - 1)); }
    private boolean at(String s) { return peek().is(s); }
    private Tok next() { Tok t = peek(); if (t.type != 'e') p++; return t; }
    boolean atEnd() { return peek().type == 'e'; }
    private boolean accept(String s) { if (at(s)) { p++; return true; } return false; }
    private Tok expect(String s) throws ParseError {
        if (!at(s)) throw error("Expected '" + s + "' but found " + peek());
        return next();
    }
    private ParseError error(String msg) {
        Tok t = peek();
        return new ParseError(msg, t.line, t.col, t.endLine, t.type == 'e' ? t.col + 1 : t.endCol);
    }
    private static Node node(int kind, String op, Tok t) {
        Node n = new Node(kind, op);
        n.line = t.line; n.col = t.col; n.endLine = t.endLine; n.endCol = t.endCol;
        return n;
    }
    private Tok ident() throws ParseError {
        if (peek().type != 'i') throw error("Expected a name but found " + peek());
        return next();
    }
    void expectEnd() throws ParseError { if (!atEnd()) throw error("Unexpected " + peek()); }

    // ---- declarations
    private boolean atType() {
        Tok t = peek();
        if (t.type != 'i') return false;
        return t.text.matches("const|int|bool|clock|chan");
    }

    Type type() throws ParseError {
        Type ty = new Type();
        ty.isConst = accept("const");
        Tok t = ident();
        if (!t.text.matches("int|bool|clock|chan"))
            throw new ParseError("Unknown type: " + t.text, t.line, t.col, t.endLine, t.endCol);
        ty.base = t.text;
        if (t.text.equals("int") && accept("[")) {
            ty.lo = assign(); expect(","); ty.hi = assign(); expect("]");
        }
        return ty;
    }

    private Var declarator(Type ty) throws ParseError {
        Var v = new Var();
        v.type = ty;
        Tok t = ident();
        v.name = t.text;
        v.pos = node(Node.ID, t.text, t);
        return v;
    }

    /** Template parameter list (without parentheses). */
    List<Var> params() throws ParseError {
        List<Var> ps = new ArrayList<>();
        if (atEnd()) return ps;
        do {
            Type ty = type();
            ps.add(declarator(ty));
        } while (accept(","));
        return ps;
    }

    /** Declarations of a global, template or system declaration; system also allows instantiations and the system line. */
    List<Object> declarations(boolean system) throws ParseError {
        List<Object> out = new ArrayList<>();
        while (!atEnd()) {
            Tok t = peek();
            if (accept(";")) continue;
            if (t.is("after_update") && peek(1).is("{")) {
                next();
                Hook h = new Hook();
                h.body = block();
                out.add(h);
            } else if (system && t.is("system")) {
                next();
                SystemLine s = new SystemLine();
                do {
                    Tok n = ident();
                    s.names.add(n.text); s.pos.add(node(Node.ID, n.text, n));
                } while (accept(",") || accept("<"));
                expect(";");
                out.add(s);
            } else if (system && t.is("gantt") && peek(1).is("{")) {
                next(); expect("{");
                while (!accept("}")) {
                    GanttRow g = new GanttRow();
                    g.name = ident().text;
                    expect(":");
                    do { Node c = assign(); expect("->"); g.entries.add(new Node[]{c, assign()}); } while (accept(","));
                    expect(";");
                    out.add(g);
                }
            } else if (system && t.type == 'i' && (peek(1).is("=") || peek(1).is(":=")) && peek(2).type == 'i' && !atType()) {
                Inst in = new Inst();
                in.name = next().text; in.pos = node(Node.ID, in.name, t); next();
                in.template = ident().text;
                expect("(");
                if (!at(")")) do in.args.add(assign()); while (accept(","));
                expect(")"); expect(";");
                out.add(in);
            } else if (atType()) {
                Type ty = type();
                Var v = declarator(ty);
                while (true) {
                    if (accept("=") || accept(":=")) v.init = assign();
                    out.add(v);
                    if (!accept(",")) break;
                    v = declarator(ty);
                }
                expect(";");
            } else throw error("Unexpected " + t + " in declaration");
        }
        return out;
    }

    // ---- statements
    Node block() throws ParseError {
        Node b = node(Node.BLOCK, null, expect("{"));
        b.list = new ArrayList<>();
        while (!at("}")) {
            if (atEnd()) throw error("Expected '}'");
            b.list.add(statement());
        }
        next();
        return b;
    }

    /** An expression statement; its ';' may be left out before '}'. */
    private Node statement() throws ParseError {
        Node n = new Node(Node.EXPR, null);
        n.a = expr();
        n.at(n.a);
        if (!accept(";") && !at("}")) throw error("Expected ';' but found " + peek());
        return n;
    }

    /** The range type of a select: int[a,b]. */
    Node rangeType() throws ParseError {
        Node n = node(Node.ID, "int", expect("int"));
        expect("[");
        n.a = assign();
        expect(",");
        n.b = assign();
        expect("]");
        return n;
    }

    /** Select label: i : int[0,3], j : int[1,2] */
    List<Node> selects() throws ParseError {
        List<Node> out = new ArrayList<>();
        if (atEnd()) return out;
        do {
            Tok t = ident();
            expect(":");
            Node n = rangeType();
            n.op = t.text;
            n.line = t.line; n.col = t.col;
            out.add(n);
        } while (accept(","));
        expectEnd();
        return out;
    }

    /** Comma-separated expressions (updates, guards). */
    List<Node> exprList() throws ParseError {
        List<Node> out = new ArrayList<>();
        if (atEnd()) return out;
        do out.add(assign()); while (accept(","));
        expectEnd();
        return out;
    }

    /** Synchronisation label: chan! or chan? */
    Node sync() throws ParseError {
        Node e = postfix();
        Tok t = peek();
        if (!t.is("!") && !t.is("?")) throw error("Expected '!' or '?' after the channel");
        next();
        Node n = new Node(Node.UN, t.text).at(e);
        n.a = e;
        expectEnd();
        return n;
    }

    // ---- expressions, lowest precedence first
    Node expr() throws ParseError {
        Node l = assign();
        while (at(",")) {
            Tok t = next();
            Node n = node(Node.BIN, ",", t); n.a = l; n.b = assign(); n.span(l, n.b); l = n;
        }
        return l;
    }

    Node assign() throws ParseError {
        Node l = imply();
        Tok t = peek();
        if (t.type == 'o' && t.text.matches("=|:=|\\+=|-=|\\*=|/=|%=|&=|\\|=|\\^=|<<=|>>=")) {
            next();
            Node n = node(Node.ASG, t.text.equals(":=") ? "=" : t.text, t);
            n.a = l; n.b = assign(); return n.span(l, n.b);
        }
        return l;
    }

    private Node imply() throws ParseError {
        Node l = kwOr();
        if (at("imply")) { Tok t = next(); Node n = node(Node.BIN, "imply", t); n.a = l; n.b = imply(); return n.span(l, n.b); }
        return l;
    }

    private Node kwOr() throws ParseError {
        Node l = kwAnd();
        while (at("or")) { Tok t = next(); Node n = node(Node.BIN, "||", t); n.a = l; n.b = kwAnd(); l = n.span(l, n.b); }
        return l;
    }

    private Node kwAnd() throws ParseError {
        Node l = kwNot();
        while (at("and")) { Tok t = next(); Node n = node(Node.BIN, "&&", t); n.a = l; n.b = kwNot(); l = n.span(l, n.b); }
        return l;
    }

    private Node kwNot() throws ParseError {
        if (at("not")) { Tok t = next(); Node n = node(Node.UN, "!", t); n.a = kwNot(); return n.span(n, n.a); }
        return cond();
    }

    private Node cond() throws ParseError {
        Node c = binary(0);
        if (at("?")) {
            Tok t = next();
            Node n = node(Node.COND, "?", t);
            n.a = c; n.b = assign(); expect(":"); n.c = assign();
            return n.span(c, n.c);
        }
        return c;
    }

    private static final String[][] LEVELS = {{"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!="},
            {"<", "<=", ">", ">="}, {"<<", ">>"}, {"+", "-"}, {"*", "/", "%"}};

    private Node binary(int level) throws ParseError {
        if (level == LEVELS.length) return unary();
        Node l = binary(level + 1);
        outer:
        while (true) {
            for (String op : LEVELS[level]) {
                if (peek().type == 'o' && peek().text.equals(op)) {
                    Tok t = next();
                    Node n = node(Node.BIN, op, t);
                    n.a = l; n.b = binary(level + 1);
                    l = n.span(l, n.b);
                    continue outer;
                }
            }
            return l;
        }
    }

    private Node unary() throws ParseError {
        Tok t = peek();
        if (t.type == 'o' && (t.is("!") || t.is("-") || t.is("+") || t.is("~"))) {
            next(); Node n = node(Node.UN, t.text, t); n.a = unary(); return n.span(n, n.a);
        }
        if (t.is("++") || t.is("--")) {
            next(); Node n = node(Node.PRE, t.text, t); n.a = unary(); return n.span(n, n.a);
        }
        return postfix();
    }

    private Node postfix() throws ParseError {
        Node e = primary();
        while (true) {
            Tok t = peek();
            if (t.is(".")) {
                next(); Tok f = ident(); Node n = node(Node.DOT, f.text, f); n.a = e; e = n.span(e, n);
            } else if (t.is("++") || t.is("--")) {
                next(); Node n = node(Node.POST, t.text, t); n.a = e; e = n.span(e, n);
            } else return e;
        }
    }

    private Node primary() throws ParseError {
        Tok t = peek();
        if (t.type == 'n') {
            next();
            if (t.text.contains(".")) throw new ParseError("Only whole numbers are supported: " + t.text, t.line, t.col, t.endLine, t.endCol);
            Node n = node(Node.NUM, null, t);
            try { n.value = Long.parseLong(t.text); } catch (NumberFormatException x) {
                throw new ParseError("Number too large: " + t.text, t.line, t.col, t.endLine, t.endCol);
            }
            return n;
        }
        if (t.type == 'i') {
            next();
            if (t.text.equals("true")) { Node n = node(Node.NUM, null, t); n.value = 1; return n; }
            if (t.text.equals("false")) { Node n = node(Node.NUM, null, t); n.value = 0; return n; }
            if (t.text.equals("deadlock")) return node(Node.DEADLOCK, null, t);
            return node(Node.ID, t.text, t);
        }
        if (t.is("(")) {
            next(); Node e = expr(); expect(")"); return e;
        }
        throw error(t.type == 'e' ? "Unexpected end of expression" : "Unexpected " + t);
    }
}
