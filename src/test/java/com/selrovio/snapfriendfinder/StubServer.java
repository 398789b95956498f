/*
 * Launches the Node server under stubs/server at most once per JVM and gives tests a small HTTP
 * client for it. start must run before call or state. It returns early when process is already set
 * or when something already accepts connections on the port in the http.proxyPort property, and a
 * shutdown hook destroys only a process it launched itself. call sends form-encoded key/value
 * pairs and returns the body of any reply, error statuses included; state parses the /_stub/state
 * reply as JSON.
 */
package com.selrovio.snapfriendfinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Starts stubs/server once for the test run, on the port the build's settings name, and talks to
 * its API for the tests' own data.
 */
final class StubServer {
    /**
     * Read once at class load; call puts it in front of every path.
     */
    static final String URL = System.getProperty("api.base.url");
    /**
     * Stays null when start found a server already listening, and is then never destroyed by this
     * class.
     */
    private static Process process;

    static synchronized void start() throws Exception {
        // Integer.parseInt throws NumberFormatException when the property is unset.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        if (process != null || listening(port)) {
            return;
        }
        process = new ProcessBuilder("node", "stubs/server/server.js", "--port", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log"))
                .start();
        // Without the hook the child node process would outlive the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 200 times at 50 ms, about 10 seconds, then returns without error, so a
        // server that never comes up shows only as failing calls.
        for (int i = 0; i < 200 && !listening(port); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean listening(int port) {
        // A completed TCP connect to loopback counts as listening; try-with-resources closes the
        // socket at once.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends a form (key, value, key, value...) and returns the reply's text. */
    static String call(String method, String path, String token, String... form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // Pairs form[i] with form[i + 1], so an odd count throws
            // ArrayIndexOutOfBoundsException; for example ("search", "a b") gives search=a+b.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or more reads the error stream, so a failing request returns its error
        // body instead of throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    /** Everything the server holds. */
    static JSONObject state() throws Exception {
        return new JSONObject(call("GET", "/_stub/state", null));
    }
}
