/*
 * Test double for VirtServer: an HTTP server bound to the loopback address on a free port. Its
 * handler stores the method, the URI with its query, the headers and the full body of each
 * request, and counts the requests. It then waits delayMillis and sends the status and text set
 * through answer. The fields are volatile because the handler writes them on the server's thread
 * while the test reads them on its own thread.
 */
package com.welvitro.virtservercli;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A tiny HTTP server on loopback for the tests: it records the last request and answers with the
 * status and body that the test sets, after an optional delay.
 */
class RecordingServer implements AutoCloseable {
    private final HttpServer server;
    volatile int requests;
    volatile String method;
    volatile String uri;
    volatile String body;
    volatile Headers headers;
    /**
     * Default answer is 200 with an empty JSON object, so commands that ignore the reply succeed
     * without setup.
     */
    volatile int status = 200;
    volatile String answer = "{}";
    volatile long delayMillis;

    RecordingServer() throws IOException {
        // Port 0 lets the system choose a free port, and address() reports it for the -s option.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            // The whole body is read before answering, so a test can inspect it even when the
            // reply is an error.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Counted before the reply is sent, so tests that expect no request can assert 0 even
            // when the client times out.
            requests++;
            try {
                // A delay longer than the client's read timeout makes the CLI give up first, which
                // the timeout test relies on.
                Thread.sleep(delayMillis);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // The exact length is sent, so the client reads exactly the bytes of answer.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (InterruptedException | IOException ignored) {
                // The client gave up waiting.
            } finally {
                // Closed in every case so the exchange and its connection are released even after
                // the client has left.
                exchange.close();
            }
        });
        server.start();
    }

    String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    void answer(int status, String answer) {
        this.status = status;
        this.answer = answer;
    }

    @Override
    public void close() {
        // Zero means requests still in progress are not waited for.
        server.stop(0);
    }
}
