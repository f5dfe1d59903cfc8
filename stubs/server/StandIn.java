/*
 * Start-up shared by the server stand-ins (ApiServer, JiraServer, PaymentServer): each listens on
 * 127.0.0.1 at its own port and keeps its data in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class StandIn {
    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private StandIn() {
    }

    static void start(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                answer(exchange, 400, e.toString());
            }
        });
        server.start();
        System.out.println("stand-in on http://127.0.0.1:" + port);
    }

    /** Starts the server in this process unless one already answers on the port. */
    static synchronized void ensureRunning(int port, Handler handler) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return;
        } catch (IOException notRunning) {
            start(port, handler);
        }
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
