// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import talvitec.stub.engine.Lexer.ParseError;
import talvitec.stub.engine.Lexer.Tok;

/** Recursive-descent parser for declarations, statements, labels, system lines and queries. */
final class Parser {
    static final int INIT = 50; // initialiser list node kind

    /** A type as written: base name, range and prefixes. */
    static final class Type {
        String base; // int, bool, clock, chan, void, or a typedef name
        boolean isConst, broadcast, urgent, meta;
        Node lo, hi;
    }
    /** One declared name (variable, parameter, typedef). */
    static final class Var {
        Type type; String name; boolean ref; List<Node> dims = new ArrayList<>(); Node init; Node pos;
    }
    static final class Func { Type ret; String name; List<Var> params = new ArrayList<>(); Node body; Node pos; }
    static final class Typedef { Var var; }
    static final class Hook { String name; Node body; }
    static final class Inst { String name, template; List<Node> args = new ArrayList<>(); Node pos; }
    static final class SystemLine { List<String> names = new ArrayList<>(); List<Node> pos = new ArrayList<>(); }
    /** One row of the gantt section: `Name: cond -> value, ...;`. */
    static final class GanttRow { String name; List<Node[]> entries = new ArrayList<>(); }

    private final List<Tok> toks;
    private int p;
    private final Set<String> typeNames;

    Parser(String text, Set<String> typeNames) throws ParseError {
        this.toks = Lexer.lex(text == null ? "" : text);
        this.typeNames = typeNames;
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
        switch (t.text) {
            case "const": case "urgent": case "broadcast": case "meta": case "int": case "bool": case "clock":
            case "chan": case "void": case "typedef": return true;
            default: return typeNames.contains(t.text) && peek(1).type == 'i';
        }
    }

    Type type() throws ParseError {
        Type ty = new Type();
        while (true) {
            if (accept("const")) ty.isConst = true;
            else if (accept("urgent")) ty.urgent = true;
            else if (accept("broadcast")) ty.broadcast = true;
            else if (accept("meta")) ty.meta = true;
            else break;
        }
        Tok t = ident();
        if (!t.text.matches("int|bool|clock|chan|void") && !typeNames.contains(t.text))
            throw new ParseError("Unknown type: " + t.text, t.line, t.col, t.endLine, t.endCol);
        ty.base = t.text;
        if (t.text.equals("int") && accept("[")) {
            ty.lo = assign(); expect(","); ty.hi = assign(); expect("]");
        }
        return ty;
    }

    private Var declarator(Type ty, boolean allowRef) throws ParseError {
        Var v = new Var();
        v.type = ty;
        if (allowRef && accept("&")) v.ref = true;
        Tok t = ident();
        v.name = t.text;
        v.pos = node(Node.ID, t.text, t);
        while (accept("[")) { v.dims.add(expr()); expect("]"); }
        return v;
    }

    private Node initialiser() throws ParseError {
        if (at("{")) {
            Node n = node(INIT, null, next());
            n.list = new ArrayList<>();
            if (!at("}")) do n.list.add(initialiser()); while (accept(","));
            expect("}");
            return n;
        }
        return assign();
    }

    /** Parameter list without parentheses (template parameters), or up to ')' inside a function head. */
    List<Var> params() throws ParseError {
        List<Var> ps = new ArrayList<>();
        if (atEnd() || at(")")) return ps;
        do {
            Type ty = type();
            ps.add(declarator(ty, true));
        } while (accept(","));
        return ps;
    }

    /** Declarations of a global, template or system declaration; system also allows instantiations and the system line. */
    List<Object> declarations(boolean system) throws ParseError {
        List<Object> out = new ArrayList<>();
        while (!atEnd()) {
            Tok t = peek();
            if (accept(";")) continue;
            if (t.is("typedef")) {
                next();
                Type ty = type();
                Var v = declarator(ty, false);
                expect(";");
                typeNames.add(v.name);
                Typedef td = new Typedef(); td.var = v; out.add(td);
            } else if ((t.is("after_update") || t.is("before_update")) && peek(1).is("{")) {
                next();
                Hook h = new Hook(); h.name = t.text; h.body = block(); out.add(h);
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
            } else if (system && t.is("progress") && peek(1).is("{")) {
                next(); skipBraces();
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
                Var first = declarator(ty, false);
                if (at("(")) {
                    next();
                    Func f = new Func(); f.ret = ty; f.name = first.name; f.pos = first.pos;
                    f.params = params();
                    expect(")");
                    f.body = block();
                    out.add(f);
                    continue;
                }
                Var v = first;
                while (true) {
                    if (accept("=") || accept(":=")) v.init = initialiser();
                    out.add(v);
                    if (!accept(",")) break;
                    v = declarator(ty, false);
                }
                expect(";");
            } else throw error("Unexpected " + t + " in declaration");
        }
        return out;
    }

    private void skipBraces() throws ParseError {
        expect("{");
        for (int depth = 1; depth > 0; ) {
            if (atEnd()) throw error("Expected '}'");
            Tok t = next();
            if (t.is("{")) depth++; else if (t.is("}")) depth--;
        }
    }

    // ---- statements
    Node block() throws ParseError {
        Node b = node(Node.BLOCK, null, expect("{"));
        b.list = new ArrayList<>();
        while (!at("}")) {
            if (atEnd()) throw error("Expected '}'");
            if (atType()) {
                Type ty = type();
                do {
                    Var v = declarator(ty, false);
                    if (accept("=") || accept(":=")) v.init = initialiser();
                    Node d = new Node(Node.LOCALDECL, v.name).at(v.pos);
                    d.ref = v;
                    b.list.add(d);
                } while (accept(","));
                expect(";");
            } else b.list.add(statement(true));
        }
        next();
        return b;
    }

    private Node statement(boolean lenient) throws ParseError {
        Tok t = peek();
        if (t.is("{")) return block();
        if (accept(";")) return node(Node.EMPTY, null, t);
        if (t.is("if")) {
            next(); expect("("); Node n = node(Node.IF, null, t); n.a = expr(); expect(")");
            n.b = statement(false);
            if (accept("else")) n.c = statement(false);
            return n;
        }
        if (t.is("while")) {
            next(); expect("("); Node n = node(Node.WHILE, null, t); n.a = expr(); expect(")");
            n.b = statement(false); return n;
        }
        if (t.is("do")) {
            next(); Node n = node(Node.DOWHILE, null, t); n.b = statement(false);
            expect("while"); expect("("); n.a = expr(); expect(")"); expect(";"); return n;
        }
        if (t.is("for")) {
            next(); expect("(");
            if (peek().type == 'i' && peek(1).is(":")) {
                Node n = node(Node.FORRANGE, ident().text, t); next();
                n.d = rangeType(); expect(")"); n.b = statement(false); return n;
            }
            Node n = node(Node.FOR, null, t);
            if (!at(";")) n.a = expr();
            expect(";");
            if (!at(";")) n.b = expr();
            expect(";");
            if (!at(")")) n.c = expr();
            expect(")");
            n.d = statement(false);
            return n;
        }
        if (t.is("return")) {
            next(); Node n = node(Node.RETURN, null, t);
            if (!at(";") && !at("}")) n.a = expr();
            if (!accept(";") && !(lenient && at("}"))) throw error("Expected ';'");
            return n;
        }
        Node n = new Node(Node.EXPR, null);
        n.a = expr();
        n.at(n.a);
        if (!accept(";") && !(lenient && at("}"))) throw error("Expected ';' but found " + peek());
        return n;
    }

    /** A range type of a select, quantifier or for loop: int[a,b] or a typedef name. */
    Node rangeType() throws ParseError {
        Tok t = ident();
        Node n = node(Node.ID, t.text, t);
        n.ref = t.text;
        if (t.text.equals("int")) {
            expect("["); n.a = assign(); expect(","); n.b = assign(); expect("]");
        } else if (t.text.equals("bool")) {
            n.a = Node.num(0); n.b = Node.num(1);
        }
        return n;
    }

    /** Select label: i : int[0,3], j : T */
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
        if ((t.is("forall") || t.is("exists") || t.is("sum")) && peek(1).is("(")) {
            next(); expect("(");
            Node n = node(Node.QUANT, t.text, t);
            Tok v = ident();
            expect(":");
            n.d = rangeType(); n.d.op = v.text;
            expect(")");
            n.a = kwOr();
            return n.span(n, n.a);
        }
        return postfix();
    }

    private Node postfix() throws ParseError {
        Node e = primary();
        while (true) {
            Tok t = peek();
            if (t.is("[")) {
                next(); Node n = node(Node.IDX, null, t); n.a = e; n.b = expr();
                Tok r = expect("]"); n.line = e.line; n.col = e.col; n.endLine = r.endLine; n.endCol = r.endCol; e = n;
            } else if (t.is(".")) {
                next(); Tok f = ident(); Node n = node(Node.DOT, f.text, f); n.a = e; e = n.span(e, n);
            } else if (t.is("(") && e.kind == Node.ID) {
                next(); Node n = node(Node.CALL, e.op, t); n.list = new ArrayList<>();
                if (!at(")")) do n.list.add(assign()); while (accept(","));
                Tok r = expect(")"); n.line = e.line; n.col = e.col; n.endLine = r.endLine; n.endCol = r.endCol; e = n;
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
