/*
 * Runs an HTTP server on a free loopback port that gives every request the same 200 answer and
 * queues a one-line record of it. Tests point an SDK at url(), then read what it sent, in arrival
 * order, with next(); close() stops the server without waiting.
 */
package com.solbelor.idl;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A small HTTP server on the loopback address that answers 200 and records each request. */
public final class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public LoopbackServer(String responseBody) throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back. Backlog 0 asks for
        // the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // The whole record is URL-decoded, body included, so form-encoded pairs read as plain
            // text, e.g. "a%3D1" becomes "a=1".
            requests.add(URLDecoder.decode(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body, UTF_8));
            byte[] answer = responseBody.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request, URL-decoded, as "METHOD uri body"; null when none comes within 10 s. */
    public String next() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
