/*
 * Stand-in for the certification web service behind base_url, which can't be had here.
 * GET  admin/certificate.php?cnic=X  the link of X's training certificate, or 0 where none is recorded
 * GET  admin/medical.php?cnic=X      the link of X's medical certificate, or 0 where none is recorded
 * POST admin/register.php            a multipart form of full_name, cnic, phone, type and the photo image:
 *                                    kept, and {"success":1}, when every one is there; else {"success":0}
 * The links are recorded in stubs/certificates.properties, as training.CNIC or medical.CNIC.
 * Start it from the project's folder: java stubs/CertificateService.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificateService {
    /** The port of base_url. */
    public static final int PORT = 8765;
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("; filename=\"([^\"]*)\"");

    /** The registrations kept: each form field, and the photo's file name under image. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final Properties records = new Properties();
    private final HttpServer server;

    public CertificateService(int port, Path recordsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(recordsFile, StandardCharsets.UTF_8)) {
            records.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/admin/certificate.php", exchange -> answerLink(exchange, "training."));
        server.createContext("/admin/medical.php", exchange -> answerLink(exchange, "medical."));
        server.createContext("/admin/register.php", this::register);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerLink(HttpExchange exchange, String kind) throws IOException {
        String cnic = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("cnic=")) {
                cnic = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        answer(exchange, records.getProperty(kind + cnic, "0"));
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if ("POST".equals(exchange.getRequestMethod()) && boundaryAt >= 0) {
            String boundary = "--" + contentType.substring(boundaryAt + 9);
            // ISO-8859-1 keeps every byte of the photo as one char.
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                    continue;
                }
                String value = part.substring(headersEnd + 4, part.length() - 2);
                Matcher fileName = FILE_NAME.matcher(part.substring(0, headersEnd));
                if (fileName.find()) {
                    form.put(name.group(1), value.isEmpty() ? "" : fileName.group(1));
                } else {
                    form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        boolean complete = true;
        for (String field : new String[]{"full_name", "cnic", "phone", "type", "image"}) {
            complete &= !form.getOrDefault(field, "").isEmpty();
        }
        if (complete) {
            registrations.add(form);
        }
        answer(exchange, "{\"success\":" + (complete ? 1 : 0) + "}");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new CertificateService(port, Paths.get("stubs", "certificates.properties"));
        System.out.println("Certificate service on http://localhost:" + port + "/");
    }
}
