/*
 * Test helper that starts one embedded Jetty serving the web app folder the first time any request
 * needs it, and gives the tests HTTP calls and zip builders. baseUrl sets the store folder
 * property and hooks a capturing handler onto the trace logger before the server starts, so the
 * app sees both from its first request. Every test class in the JVM shares this server, its store
 * and the TRACE list, so each test uses its own application name to keep its extensions apart.
 * Relative paths are joined to the base URL; full URLs, such as a baseUrl read from a response,
 * are sent as they are.
 */
package oracle.vb.extmgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web app of src/main/webapp once for all tests, in an embedded Jetty on 127.0.0.1 with
 * a fresh store folder and the trace on, and talks HTTP to it.
 */
final class AppServer {

    /** The trace lines written so far. */
    static final List<String> TRACE = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Kept in a static field because java.util.logging holds loggers only weakly; without this
     * reference the FINEST level and the handler set below could be lost when the logger is
     * collected.
     */
    private static final Logger TRACE_LOGGER = Logger.getLogger(ExtMgrRestApplication.class.getName());

    /**
     * Pinned to HTTP/1.1 so the client does not try an HTTP/2 upgrade on the plain http
     * connection.
     */
    private static final HttpClient CLIENT =
        HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * Null until the first call to baseUrl, which starts the server; read and written only under
     * the class lock.
     */
    private static String sBaseUrl;

    private AppServer() {
    }

    /**
     * Synchronized so that tests running on several threads still start only one server.
     */
    private static synchronized String baseUrl() throws Exception {
        if (sBaseUrl == null) {
            // A new temporary folder for each JVM, so no extensions from an earlier run are
            // listed; it has to be set before the app first opens its store.
            System.setProperty("mds.store.dir", Files.createTempDirectory("mds-store").toString());
            // FINEST is needed because the app only writes its trace lines when that level is
            // loggable.
            TRACE_LOGGER.setLevel(Level.FINEST);
            TRACE_LOGGER.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // Keeps only the raw message text, without formatting its parameters.
                    TRACE.add(record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            // The folder path is relative to the working directory, so the tests have to run from
            // the project root.
            server.setHandler(new WebAppContext("src/main/webapp", "/"));
            server.start();
            // The chosen port is only known once the server has started, so it is read from the
            // first connector after start().
            sBaseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        }
        return sBaseUrl;
    }

    /** Sends a request to a full URL or to a path below the app; headers come in name, value pairs. */
    static HttpResponse<String> send(String method, String url, byte[] body, String... headers) throws Exception {
        // A url starting with "http" is used as given; anything else is appended to the base URL,
        // which already ends in "/", so paths are written without a leading slash.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : baseUrl() + url))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        // The pairs must be complete; an odd count makes headers(...) throw
        // IllegalArgumentException.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> get(String url, String... headers) throws Exception {
        return send("GET", url, null, headers);
    }

    static HttpResponse<String> install(String app, byte[] archive) throws Exception {
        // The archive is posted as the raw body with no Content-Type header.
        return send("POST", "rest/v1/applications/" + app + "/extensions", archive);
    }

    static HttpResponse<String> delete(String app, String extensionPath) throws Exception {
        // extensionPath is "id/version" in the tests; a path without a version is used to provoke
        // a 400.
        return send("DELETE", "rest/v1/applications/" + app + "/extensions/" + extensionPath, null);
    }

    static JsonNode json(HttpResponse<String> response) throws IOException {
        // Fails with an exception when the body is not JSON, such as an empty 204 or 304 answer.
        return new ObjectMapper().readTree(response.body());
    }

    /**
     * Built by plain concatenation with no escaping, so id and version must not hold quotes or
     * backslashes; manifest("a", "1.0.0") gives the name "Extension a" and lists js/main.js.
     */
    static String manifest(String id, String version) {
        return "{\"id\":\"" + id + "\",\"name\":\"Extension " + id + "\",\"version\":\"" + version +
            "\",\"frameworkVersion\":\"1.0\",\"files\":[\"js/main.js\"]}";
    }

    /** An archive with a complete manifest.json and js/main.js holding the given text. */
    static byte[] extension(String id, String version, String mainJs) throws IOException {
        // manifest.json sits at the archive root, so the app resolves js/main.js from the root.
        return archive("manifest.json", manifest(id, version), "js/main.js", mainJs);
    }

    /** A zip archive of entry names and contents, in pairs. */
    static byte[] archive(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // entries must have an even length; an odd count makes entries[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Read only after the try block, because closing the ZipOutputStream is what writes the
        // zip's central directory.
        return bytes.toByteArray();
    }
}
