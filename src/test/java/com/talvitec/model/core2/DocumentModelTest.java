/*
 * Tests the document model on one XML model that has two templates, a branchpoint, an edge with a
 * nail and two queries. It loads and saves XML and XTA text, reads a hand-written XTA file and
 * reports what it cannot parse, keeps plot elements, and drives undo and redo through the command
 * managers of the query list and of the document. Each test writes its files into its own JUnit
 * temp directory.
 */
package com.talvitec.model.core2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** The document model: file formats and undo/redo. */
class DocumentModelTest {
    /**
     * P has parameter int id, clock c, invariant c <= 5 on A and a committed B. Its edge from A to
     * branchpoint p carries a guard, a sync, an assignment and one nail. Q loops on go?, and two
     * queries follow.
     */
    static final String MODEL = "<nta><declaration>int x; chan go;</declaration>"
            + "<template><name>P</name><parameter>int id</parameter><declaration>clock c;</declaration>"
            + "<location id='a' x='0' y='0'><name>A</name><label kind='invariant'>c &lt;= 5</label></location>"
            + "<location id='b' x='100' y='0'><name>B</name><committed/></location>"
            + "<branchpoint id='p' x='50' y='50'/><init ref='a'/>"
            + "<transition><source ref='a'/><target ref='p'/><label kind='guard'>c &gt;= 2</label>"
            + "<label kind='synchronisation'>go!</label><label kind='assignment'>x = 1</label><nail x='20' y='30'/></transition>"
            + "<transition><source ref='p'/><target ref='b'/></transition></template>"
            + "<template><name>Q</name><location id='c' x='0' y='0'><name>C</name></location><init ref='c'/>"
            + "<transition><source ref='c'/><target ref='c'/><label kind='synchronisation'>go?</label></transition></template>"
            + "<system>p = P(1);\nsystem p, Q;</system>"
            + "<queries><query><formula>E&lt;&gt; p.B</formula><comment>reach B</comment></query>"
            + "<query><formula>A[] not deadlock</formula><comment></comment></query></queries></nta>";

    /**
     * Writes the text to a file of the given name in dir and loads it by URL. The format follows
     * the file name, as the .xml and .xta tests show, and load problems are added to the given
     * list.
     */
    static Document load(Path dir, String name, String text, List problems) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        return new PrototypeDocument().load(file.toUri().toURL(), problems);
    }

    /**
     * Saves the document to a byte stream, giving its XML as a string that tests can compare.
     */
    static String xml(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        return out.toString("UTF-8");
    }

    @Test
    void modelSurvivesXmlRoundTrip(@TempDir Path dir) throws Exception {
        List problems = new ArrayList();
        Document doc = load(dir, "m.xml", MODEL, problems);
        assertTrue(problems.isEmpty(), problems.toString());
        Template p = (Template) doc.findTemplate("P");
        Node first = p.getFirst();
        // Walks the node list until it reaches the first Edge, skipping the locations and the
        // branchpoint.
        while (!(first instanceof Edge))
            first = first.getNext();
        assertEquals("go!", first.getPropertyValue("synchronisation"));
        assertEquals(2, doc.getQueryList().size());

        File saved = dir.resolve("saved.xml").toFile();
        doc.save(saved);
        // The saved file must reload to identical XML and the same version.
        Document back = new PrototypeDocument().load(saved.toURI().toURL());
        assertEquals(xml(doc), xml(back));
        assertEquals(doc.getVersion(), back.getVersion());
    }

    @Test
    void xtaFileOpensWithTheSameModel(@TempDir Path dir) throws Exception {
        // Saving to a .xta path writes the textual form. The branchpoint, the third node, gets the
        // generated state name _bp2.
        load(dir, "m.xml", MODEL, new ArrayList()).save(dir.resolve("m.xta").toFile());
        String xta = Files.readString(dir.resolve("m.xta"));
        assertTrue(xta.startsWith("int x; chan go;"), xta);
        assertTrue(xta.contains("process P(int id) {\nclock c;\nstate\n    A { c <= 5 },\n    B,\n    _bp2;"), xta);
        assertTrue(xta.contains("init A;\ntrans\n    A -> _bp2 { guard c >= 2; sync go!; assign x = 1; },"), xta);
        assertTrue(xta.trim().endsWith("system p, Q;"), xta);
        // Loading the XTA text and saving it again must give the same text, and the invariant of A
        // survives as a property of the first node.
        Document back = new PrototypeDocument().load(dir.resolve("m.xta").toUri().toURL());
        back.save(dir.resolve("back.xta").toFile());
        assertEquals(xta, Files.readString(dir.resolve("back.xta")));
        assertEquals("c <= 5", back.findTemplate("P").getFirst().getPropertyValue("invariant"));

        // A hand-written file: any layout, comments; what cannot be read is a problem.
        String hand = "chan go; // hand-written\nvoid f() { }\nprocess Worker(const int id) {\nclock c;\nint g() { return 2; }\nurgent chan u;\nstate idle, busy { c <= id };\n"
                + "urgent idle;\ninit idle;\ntrans idle -> busy { sync go?; assign c = 0; },\n      busy -> idle { guard c >= 1; };\n}\n"
                + "process Boss() { state s; init s; trans s -> s { sync go!; }; }\nW1 = Worker(1);\nsystem Boss, W1;\n";
        // The hand-written file mixes a global function, a local function, an urgent channel, an
        // urgent location and loose layout, and it must load with no problems.
        List problems = new ArrayList();
        Document doc = load(dir, "hand.xta", hand, problems);
        assertTrue(problems.isEmpty(), problems.toString());
        assertEquals("const int id", doc.findTemplate("Worker").getPropertyValue("parameter"));
        // Instantiation lines become the system text, and everything before the first process
        // becomes the global declaration, with its comment kept.
        assertEquals("W1 = Worker(1);\nsystem Boss, W1;", doc.getPropertyValue("system"));
        assertEquals("chan go; // hand-written\nvoid f() { }", doc.getPropertyValue("declaration"));
        // The fourth node of Worker is its second edge, busy -> idle, and the loader gives it one
        // nail at (-60, 0).
        Node secondEdge = doc.findTemplate("Worker").getFirst().getNext().getNext().getNext();
        assertEquals(List.of(new Point(-60, 0)), secondEdge.getPropertyValue("nails"));
        doc.save(dir.resolve("hand2.xta").toFile());
        // Saving rewrites the layout: each state on its own indented line, each trans entry
        // indented, and processes separated by a blank line.
        assertTrue(Files.readString(dir.resolve("hand2.xta")).contains("process Worker(const int id) {\nclock c;\nint g() { return 2; }\nurgent chan u;\nstate\n    idle,\n"
                + "    busy { c <= id };\nurgent idle;\ninit idle;\ntrans\n    idle -> busy { sync go?; assign c = 0; },\n"
                + "    busy -> idle { guard c >= 1; };\n}\n\nprocess Boss() {\nstate\n    s;\ninit s;\ntrans\n    s -> s { sync go!; };\n}"));
        // The stray statement foo; yields exactly one problem. The list was empty before, since
        // the hand-written file loaded cleanly.
        load(dir, "bad.xta", hand.replace("init s;", "init s; foo;"), problems);
        assertEquals(1, problems.size());
        // Save As .ta writes XML; it opens as XML.
        doc.save(dir.resolve("m.ta").toFile());
        assertEquals(xml(doc), xml(new PrototypeDocument().load(dir.resolve("m.ta").toUri().toURL())));
    }

    @Test
    void plotDefinitionsAreWrittenToTheModelFile(@TempDir Path dir) throws Exception {
        // Adds a plot element just before </nta>.
        Document doc = load(dir, "m.xml", MODEL.replace("</nta>", "<plot><title>T</title><series>x</series><series>x + 1</series></plot></nta>"), new ArrayList());
        // Whitespace between tags is removed before comparing, so the indentation of the saved XML
        // does not matter.
        assertTrue(xml(doc).replaceAll(">\\s+<", "><").contains("<plot><title>T</title><series>x</series><series>x + 1</series></plot>"), xml(doc));
    }

    @Test
    void undoAndRedoRestoreStateAndVersion(@TempDir Path dir) throws Exception {
        Document doc = load(dir, "m.xml", MODEL, new ArrayList());
        // The query list has its own command manager and an int version, separate from the
        // document's.
        QueryList queries = doc.getQueryList();
        CommandManager qm = queries.getCommandManager();
        int v0 = queries.getVersion();
        // Inserting at index 1 puts a new, empty query between the two existing ones, giving three
        // queries.
        InsertQueryCommand insert = new InsertQueryCommand(queries, 1);
        qm.execute(insert);
        int v1 = queries.getVersion();
        Query added = insert.getAddedQuery();
        // The formula is set directly first, then a SetQueryCommand is executed with the old empty
        // text and the new formula, so undo has the old value.
        added.setFormula("E<> Q.C");
        qm.execute(new SetQueryCommand(added, "", "", "E<> Q.C", ""));
        // The comment change is folded into the last command with setText instead of a new
        // command, so that one command later undoes and redoes formula and comment together.
        added.setComment("c");
        ((SetQueryCommand) qm.getLastCommand()).setText("E<> Q.C", "c");
        int v2 = queries.getVersion();
        // Removing index 1 takes out the new query and leaves the two originals.
        qm.execute(new RemoveQueryCommand(queries, 1));
        assertEquals(2, queries.size());
        // Each undo restores both the content and the exact version recorded after the matching
        // step: v2, then v1, then v0.
        qm.undo();
        assertSame(added, queries.get(1));
        assertEquals(v2, queries.getVersion());
        qm.undo();
        assertEquals("", added.getFormula());
        assertEquals(v1, queries.getVersion());
        qm.undo();
        assertEquals(v0, queries.getVersion());
        // Two redos replay the insert and the combined edit but not the removal, so three queries
        // remain and the comment is back.
        qm.redo();
        qm.redo();
        assertEquals("c", queries.get(1).getComment());
        assertEquals(3, queries.size());

        // Document versions are strings, unlike the query list's int versions.
        String d0 = doc.getVersion();
        // The template gets the name R and one location before the insert command adds it, so
        // findTemplate can find it by that name.
        Template t = doc.createTemplate();
        t.setProperty("name", "R");
        t.insert(t.createLocation(), null);
        doc.getCommandManager().execute(new InsertTemplateCommand(doc, doc, t));
        assertNotEquals(d0, doc.getVersion());
        // Undo removes R and restores the earlier version string; redo then puts back the very
        // same Template object.
        doc.getCommandManager().undo();
        assertNull(doc.findTemplate("R"));
        assertEquals(d0, doc.getVersion());
        doc.getCommandManager().redo();
        assertSame(t, doc.findTemplate("R"));
    }
}
