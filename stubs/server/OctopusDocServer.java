/*
 * Stand-in for the octopus documentation server, which cannot be had here. Plain JDK, run as
 * one file:
 *
 *   java stubs/server/OctopusDocServer.java <port> <projectGroupCertificate> <folder>
 *
 * It listens on 127.0.0.1 and takes what OctopusServerModeHandler sends:
 * PUT /api/project?source=octopus, a multipart body with the parts "file" (the OpenAPI document)
 * and "params" (JSON: projectGroupCertificate, projectName, projectVersion). It answers 400 when
 * a part is missing, 403 when the certificate is not the one it was given, else stores the file
 * under <folder>/<projectName>/<projectVersion>/ and answers 200.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OctopusDocServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String certificate = args[1];
        Path folder = Path.of(args[2]);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/project", exchange -> {
            try (exchange) {
                handle(exchange, certificate, folder);
            }
        });
        server.start();
        System.out.println("octopus documentation server stand-in on http://127.0.0.1:" + port + ", storing into " + folder.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, String certificate, Path folder) throws IOException {
        if (!"PUT".equals(exchange.getRequestMethod()) || !"source=octopus".equals(exchange.getRequestURI().getQuery())) {
            answer(exchange, 404, "not found");
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        Map<String, Part> parts = boundary.find()
                ? parts(exchange.getRequestBody().readAllBytes(), boundary.group(1))
                : Map.of();
        Part file = parts.get("file");
        Part params = parts.get("params");
        if (file == null || params == null) {
            answer(exchange, 400, "the parts file and params are required");
            return;
        }

        String paramsJson = new String(params.content(), StandardCharsets.UTF_8);
        if (!certificate.equals(jsonString(paramsJson, "projectGroupCertificate"))) {
            answer(exchange, 403, "project group certificate refused");
            return;
        }
        Path target = folder.resolve(String.valueOf(jsonString(paramsJson, "projectName")))
                .resolve(String.valueOf(jsonString(paramsJson, "projectVersion")))
                .resolve(file.filename() == null ? "openapi.json" : file.filename());
        Files.createDirectories(target.getParent());
        Files.write(target, file.content());
        System.out.println("stored " + target.toAbsolutePath());
        answer(exchange, 200, "stored " + folder.relativize(target));
    }

    /**
     * Splits a multipart body into its parts by name. Bytes are read as ISO-8859-1, one char a byte.
     */
    private static Map<String, Part> parts(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String content = section.substring(headerEnd + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null,
                    content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /**
     * Reads a string field of a flat JSON object.
     */
    private static String jsonString(String json, String field) {
        Matcher matcher = Pattern.compile("\"" + field + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private record Part(String filename, byte[] content) {
    }
}
