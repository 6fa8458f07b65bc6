/*
 * A stand-in OSLC server for trying and testing the OSLC menu without a real one. Loopback only.
 * It serves a service provider catalog, query results for requirements, models and test suites
 * as RDF/XML built from the records in data/records.txt, a model's XML (data/model-ID.xml), and
 * takes multipart uploads (part name "file") into a folder it prints at start-up.
 *
 *   java -cp target/talvitec.jar talvitec.stub.oslc.Server PORT UPLOAD_DIR [DATA_DIR]
 *
 * DATA_DIR defaults to stubs/oslc/data. The catalog is http://127.0.0.1:PORT/catalog.
 */
package talvitec.stub.oslc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through one context whose handler passes the server's own base URL to handle,
 * which picks a branch by the first path segment and answers through reply as UTF-8 bytes, turning
 * a RuntimeException or IOException into a 500 with the exception text. The records file is reread
 * on each query or record request, so edits to it show without a restart. Query results keep file
 * order and link each record to its neighbours of the same kind through t:prevVersion and
 * t:nextVersion. Catalog, query and record URLs are all built from the same base, so the links in
 * one answer lead back to this server.
 */
public final class Server {
    /** kind -> its title in the catalog and its rdf:type. */
    static final Map<String, String[]> KINDS = Map.of(
            "requirement", new String[] { "Requirements", "http://open-services.net/ns/rm#Requirement" },
            "model", new String[] { "Models", "http://talvitec.org/ns/oslc#Model" },
            "suite", new String[] { "Test suites", "http://talvitec.org/ns/oslc#TestSuite" });
    static final String[] KIND_ORDER = { "requirement", "model", "suite" };

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: Server PORT UPLOAD_DIR [DATA_DIR]");
            System.exit(2);
        }
        final HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args.length > 2 ? args[2] : "stubs/oslc/data"));
        System.out.println("catalog: http://127.0.0.1:" + server.getAddress().getPort() + "/catalog");
        System.out.println("upload:  http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        System.out.println("uploads go to " + Path.of(args[1]).toAbsolutePath());
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
    public static HttpServer start(int port, Path uploads, Path data) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, "http://127.0.0.1:" + server.getAddress().getPort(), uploads, data);
            } catch (RuntimeException | IOException e) {
                reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return server;
    }

    /** The records of one kind: {id, short title, title, created, modified, description}. */
    static List<String[]> records(Path data, String kind) throws IOException {
        final List<String[]> result = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("records.txt"), StandardCharsets.UTF_8)) {
            final String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 7 && f[0].equals(kind))
                result.add(java.util.Arrays.copyOfRange(f, 1, 7));
        }
        return result;
    }

    static void handle(HttpExchange ex, String base, Path uploads, Path data) throws IOException {
        final String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        final String rdf = "application/rdf+xml";
        if (ex.getRequestMethod().equals("POST") && path[0].equals("upload")) {
            upload(ex, uploads);
        } else if (path[0].equals("catalog")) {
            final StringBuilder b = new StringBuilder("<oslc:ServiceProviderCatalog rdf:about=\"" + base + "/catalog\">\n"
                    + "<dcterms:title>Stand-in catalog</dcterms:title>\n<oslc:serviceProvider><oslc:ServiceProvider rdf:about=\""
                    + base + "/provider\">\n<dcterms:title>Stand-in</dcterms:title>\n<oslc:service><oslc:Service>\n"
                    + "<oslc:domain rdf:resource=\"http://talvitec.org/ns/oslc#\"/>\n");
            for (String kind : KIND_ORDER)
                b.append("<oslc:queryCapability><oslc:QueryCapability><dcterms:title>").append(KINDS.get(kind)[0])
                        .append("</dcterms:title><oslc:queryBase rdf:resource=\"").append(base).append("/query/").append(kind)
                        .append("\"/><oslc:resourceType rdf:resource=\"").append(KINDS.get(kind)[1])
                        .append("\"/></oslc:QueryCapability></oslc:queryCapability>\n");
            reply(ex, HttpURLConnection.HTTP_OK, rdf, rdf(b.append("</oslc:Service></oslc:service></oslc:ServiceProvider></oslc:serviceProvider>\n</oslc:ServiceProviderCatalog>\n")));
        } else if (path[0].equals("query") && path.length == 2 && KINDS.containsKey(path[1])) {
            final StringBuilder b = new StringBuilder();
            final List<String[]> records = records(data, path[1]);
            for (int i = 0; i < records.size(); i++) {
                final String[] r = records.get(i);
                final String about = base + "/" + path[1] + "/";
                b.append("<rdf:Description rdf:about=\"").append(about).append(r[0]).append("\">\n<rdf:type rdf:resource=\"")
                        .append(KINDS.get(path[1])[1]).append("\"/>\n<oslc:shortTitle>").append(esc(r[1]))
                        .append("</oslc:shortTitle>\n<dcterms:title>").append(esc(r[2])).append("</dcterms:title>\n")
                        .append(date("created", r[3])).append(date("modified", r[4]))
                        .append("<dcterms:description>").append(esc(r[5])).append("</dcterms:description>\n<dcterms:creator rdf:resource=\"")
                        .append(base).append("/users/standin\"/>\n");
                if (i > 0)
                    b.append("<t:prevVersion rdf:resource=\"").append(about).append(records.get(i - 1)[0]).append("\"/>\n");
                if (i + 1 < records.size())
                    b.append("<t:nextVersion rdf:resource=\"").append(about).append(records.get(i + 1)[0]).append("\"/>\n");
                b.append("</rdf:Description>\n");
            }
            reply(ex, HttpURLConnection.HTTP_OK, rdf, rdf(b));
        } else if (path[0].equals("model") && path.length == 2 && Files.isRegularFile(data.resolve("model-" + path[1] + ".xml"))) {
            reply(ex, HttpURLConnection.HTTP_OK, "application/xml", Files.readString(data.resolve("model-" + path[1] + ".xml")));
        } else if (KINDS.containsKey(path[0]) && path.length == 2) {
            for (String[] r : records(data, path[0]))
                if (r[0].equals(path[1])) {
                    reply(ex, HttpURLConnection.HTTP_OK, "text/plain; charset=utf-8", r[1] + ": " + r[2] + "\n\n" + r[5] + "\n");
                    return;
                }
            reply(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no such " + path[0]);
        } else {
            reply(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found");
        }
    }

    /** Stores each part's file under uploads/SUITE (the last segment of ?suite=, else "unsorted"). */
    static void upload(HttpExchange ex, Path uploads) throws IOException {
        final Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!bm.find()) {
            reply(ex, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain", "not multipart");
            return;
        }
        final String query = ex.getRequestURI().getRawQuery();
        final String suite = query != null && query.startsWith("suite=")
                ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8).replaceAll(".*/", "") : "unsorted";
        final Path dir = uploads.resolve(suite.isEmpty() ? "unsorted" : suite);
        Files.createDirectories(dir);
        // Bytes kept one to one as ISO-8859-1 characters.
        final String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        final StringBuilder answer = new StringBuilder();
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            final int headerEnd = part.indexOf("\r\n\r\n");
            final Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd)
                continue;
            final String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            final Path file = dir.resolve(Path.of(name.group(1)).getFileName());
            Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
            answer.append("stored ").append(file.toAbsolutePath()).append('\n');
            System.out.println("stored " + file.toAbsolutePath());
        }
        reply(ex, HttpURLConnection.HTTP_CREATED, "text/plain; charset=utf-8", answer.append(dir.toAbsolutePath()).append(" holds ")
                .append(dir.toFile().list().length).append(" file(s)\n").toString());
    }

    static String date(String name, String value) {
        return "<dcterms:" + name + " rdf:datatype=\"http://www.w3.org/2001/XMLSchema#dateTime\">" + value + "</dcterms:" + name + ">\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String rdf(CharSequence body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:oslc=\"http://open-services.net/ns/core#\""
                + " xmlns:t=\"http://talvitec.org/ns/oslc#\">\n" + body + "</rdf:RDF>\n";
    }

    static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
