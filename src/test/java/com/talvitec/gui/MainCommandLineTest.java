/*
 * Checks Main's command-line jobs by starting Main in a separate JVM, headless and with English
 * messages, then reading its exit code and merged output. The tests cover an unknown option, XTA
 * export of the default new model and of a missing file, and picture export of every template or
 * of one named template, including the error messages.
 */
package com.talvitec.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The command-line jobs of Main, run as a user runs them: in a JVM of their own.
class MainCommandLineTest {

    /**
     * The child JVM's exit code, with its standard output and standard error in one string.
     */
    record Result(int exit, String output) {}

    static Result runMain(final String... args) throws IOException, InterruptedException {
        // Uses the java executable of this JVM and the surefire test class path when it is set,
        // otherwise this JVM's class path, so Main and its resources can be found.
        final List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.language=en", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                Main.class.getName()));
        command.addAll(List.of(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }

    @Test
    void unknownOptionIsNamedBeforeTheUsage() throws Exception {
        final Result result = runMain("--frobnicate");
        assertEquals(1, result.exit());
        // The bad option must be named first, and the usage, which mentions --export-xta, must
        // appear after it.
        final int named = result.output().indexOf("--frobnicate");
        assertTrue(named >= 0 && result.output().indexOf("--export-xta", named) > named, result.output());
    }

    @Test
    void exportXtaWritesTheTextualForm(@TempDir final Path dir) throws Exception {
        final Path model = dir.resolve("model.xml");
        // The default new system is copied out of the class path into a real file, because the job
        // takes a path.
        try (var in = Main.class.getClassLoader().getResourceAsStream(Main.DEFAULT_NEW_SYSTEM)) {
            Files.copy(in, model);
        }
        final Path out = dir.resolve("out.ta");
        final Result result = runMain("--export-xta", out.toString(), model.toString());
        assertEquals(0, result.exit(), result.output());
        // The default model has a template named Template, so its process header must appear in
        // the output.
        assertTrue(Files.readString(out).contains("process Template("), Files.readString(out));
    }

    @Test
    void exportXtaOfAMissingModelExitsOne(@TempDir final Path dir) throws Exception {
        final Result result = runMain("--export-xta", dir.resolve("out.xta").toString(), dir.resolve("none.xml").toString());
        assertEquals(1, result.exit(), result.output());
    }

    /**
     * Writes a model with two templates, P and Q, for the picture-export tests.
     */
    static Path twoTemplates(final Path dir) throws IOException {
        return Files.writeString(dir.resolve("two.xml"), "<nta><template><name>P</name><location id='a' x='0' y='0'>"
                + "<name>idle</name></location><location id='b' x='90' y='0'/><init ref='a'/><transition><source ref='a'/>"
                + "<target ref='b'/><label kind='guard'>x &gt; 1</label></transition></template><template><name>Q</name>"
                + "<location id='c' x='0' y='0'/><init ref='c'/></template><system>system P, Q;</system></nta>");
    }

    static void assertPicture(final Path file, final String template) throws IOException {
        final String eps = Files.readString(file);
        // A picture passes when it has the EPS header, its template name as the title line, and an
        // end-of-file marker.
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0") && eps.contains("%%Title: " + template + "\n")
                && eps.contains("%%EOF"), file.toString());
    }

    @Test
    void exportOfSystemWritesOnePicturePerTemplate(@TempDir final Path dir) throws Exception {
        // Exporting system to all.ps writes one file per template next to that path, named after
        // each template: P.ps and Q.ps.
        final Result result = runMain("--export", "system", dir.resolve("all.ps").toString(), twoTemplates(dir).toString());
        assertEquals(0, result.exit(), result.output());
        assertPicture(dir.resolve("P.ps"), "P");
        assertPicture(dir.resolve("Q.ps"), "Q");
    }

    @Test
    void exportErrorsAreNamedAndExitOne(@TempDir final Path dir) throws Exception {
        final String model = twoTemplates(dir).toString();
        // An unknown template name and an unsupported file extension each give exit code 1 and a
        // message that names the problem.
        Result result = runMain("--export", "R", dir.resolve("r.eps").toString(), model);
        assertTrue(result.exit() == 1 && result.output().contains("Template R was not found"), result.output());
        result = runMain("--export", "P", dir.resolve("p.svg").toString(), model);
        assertTrue(result.exit() == 1 && result.output().contains("p.svg is not supported"), result.output());
    }
}
