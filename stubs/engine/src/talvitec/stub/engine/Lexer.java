// Part of the stand-in engine server of stubs/engine (a plain stand-in for a model checker; see Server.java).
package talvitec.stub.engine;

import java.util.ArrayList;
import java.util.List;

/** Splits label and declaration text into tokens with line and column (both 1-based). */
final class Lexer {
    static final class Tok {
        final char type; // 'n' number, 'i' identifier, 'o' operator, 'e' end
        final String text;
        final int line, col, endLine, endCol;
        Tok(char type, String text, int line, int col, int endLine, int endCol) {
            this.type = type; this.text = text; this.line = line; this.col = col; this.endLine = endLine; this.endCol = endCol;
        }
        boolean is(String s) { return type != 'e' && type != 'n' && text.equals(s); }
        @Override public String toString() { return type == 'e' ? "end of text" : "'" + text + "'"; }
    }

    private static final String[] OPS = {"<<=", ">>=", "-->", "<=", ">=", "==", "!=", "&&", "||", "++", "--", "+=", "-=",
            "*=", "/=", "%=", "&=", "|=", "^=", ":=", "<<", ">>", "->", "<>"};

    static List<Tok> lex(String s) throws ParseError {
        List<Tok> out = new ArrayList<>();
        int i = 0, line = 1, col = 1, n = s.length();
        while (true) {
            // skip blanks and comments
            while (i < n) {
                char ch = s.charAt(i);
                if (ch == '\n') { i++; line++; col = 1; }
                else if (Character.isWhitespace(ch)) { i++; col++; }
                else if (s.startsWith("//", i)) { while (i < n && s.charAt(i) != '\n') { i++; col++; } }
                else if (s.startsWith("/*", i)) {
                    int end = s.indexOf("*/", i + 2);
                    if (end < 0) throw new ParseError("Unterminated comment", line, col, line, col + 2);
                    for (; i < end + 2; i++) { if (s.charAt(i) == '\n') { line++; col = 1; } else col++; }
                } else break;
            }
            if (i >= n) { out.add(new Tok('e', "", line, col, line, col)); return out; }
            char ch = s.charAt(i);
            int start = i;
            char type;
            if (Character.isDigit(ch)) {
                while (i < n && Character.isDigit(s.charAt(i))) i++;
                if (i < n && s.charAt(i) == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
                    i++;
                    while (i < n && Character.isDigit(s.charAt(i))) i++;
                }
                type = 'n';
            } else if (Character.isLetter(ch) || ch == '_') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
                type = 'i';
            } else {
                type = 'o';
                i++;
                for (String op : OPS) if (s.startsWith(op, start)) { i = start + op.length(); break; }
                if ("+-*/%<>=!&|^~?:;,.()[]{}'".indexOf(ch) < 0)
                    throw new ParseError("Unexpected character '" + ch + "'", line, col, line, col + 1);
            }
            out.add(new Tok(type, s.substring(start, i), line, col, line, col + i - start));
            col += i - start;
        }
    }

    /** A syntax error with its place in the text. */
    static final class ParseError extends Exception {
        final int line, col, endLine, endCol;
        ParseError(String msg, int line, int col, int endLine, int endCol) {
            super(msg); this.line = line; this.col = col; this.endLine = endLine; this.endCol = endCol;
        }
        ParseError(String msg, Node at) { this(msg, at.line, at.col, at.endLine, at.endCol); }
    }
}
