/*
 * Checks that OctopusServerMojo uploads the generated document to a server. A JDK HttpServer on a
 * free local port records every request and answers with a status and body that each test can set.
 * Each test writes its own config with alias, scan package and server settings, so the base URL
 * can point at the test server or be invalid.
 */
package cc.melvilor.octopus.mojo;

import cn.hutool.core.io.FileUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cc.melvilor.octopus.OctopusTestSupport.EXAMPLE_SOURCES;
import static cc.melvilor.octopus.OctopusTestSupport.configure;
import static cc.melvilor.octopus.OctopusTestSupport.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OctopusServerMojoTest {

    @TempDir
    Path basedir;

    HttpServer server;

    /**
     * 收到的请求：方法、地址与请求体
     */
    final List<String> received = new ArrayList<>();

    int status = 200;

    String answer = "stored";

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; serverUrl() reads it back after binding.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // try-with-resources closes the exchange after each answer, so the client receives a
            // complete response.
            try (exchange) {
                // Method, URI and body are joined into one string, so assertions can search the
                // whole request with contains.
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // The content length is the byte count of the UTF-8 body, not its character count.
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private OctopusServerMojo mojo(String serverBaseUrl) {
        String conf = basedir.resolve("octopusConf.yml").toString();
        // The base URL is single-quoted in the YAML, so ' ' stays a one-space string rather than
        // an empty value.
        FileUtil.writeUtf8String("alias: 用户服务\n"
                + "scanPackages:\n  - cc.melvilor.example.controller\n"
                + "octopusServer:\n"
                + "  serverBaseUrl: '" + serverBaseUrl + "'\n"
                + "  projectGroupCertificate: example-certificate\n", conf);
        return configure(new OctopusServerMojo(), project(basedir, EXAMPLE_SOURCES, "octopus-example"), conf);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    void pushesDocumentAndParamsToTheServer() throws Exception {
        mojo(serverUrl()).execute();

        assertEquals(1, received.size());
        String request = received.get(0);
        // The test expects exactly one PUT to /api/project?source=octopus, with the document in
        // the multipart part 'file' and the parameters as JSON in the part 'params'.
        assertTrue(request.startsWith("PUT /api/project?source=octopus\n"));
        assertTrue(request.contains("name=\"file\"; filename=\"octopus-openapi3.json\""));
        assertTrue(request.contains(FileUtil.readUtf8String(basedir.resolve("target/octopus/octopus-openapi3.json").toFile())));
        assertTrue(request.contains("name=\"params\""));
        // projectName comes from the config's alias and projectVersion from the project version
        // 1.0.0.
        assertTrue(request.contains("{\"projectGroupCertificate\":\"example-certificate\",\"projectName\":\"用户服务\",\"projectVersion\":\"1.0.0\"}"));
    }

    @Test
    void refusedPushFailsWithStatusAndBody() {
        status = 403;
        answer = "project group certificate refused";

        MojoExecutionException e = assertThrows(MojoExecutionException.class, mojo(serverUrl())::execute);

        // The status and the response body appear in the cause's message, not in the top-level
        // one.
        assertTrue(e.getCause().getMessage().contains("响应状态码：403，响应体：project group certificate refused"));
    }

    @Test
    void blankServerBaseUrlFailsValidationBeforeSending() {
        MojoExecutionException e = assertThrows(MojoExecutionException.class, mojo(" ")::execute);

        assertEquals("执行失败，配置文件参数不合法，请检查", e.getMessage());
        assertTrue(e.getCause().getMessage().contains("octopusServer.serverBaseUrl"));
        // Validation rejects the blank URL before any request is sent, so the server records
        // nothing.
        assertTrue(received.isEmpty());
    }
}
