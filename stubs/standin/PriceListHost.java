/*
 * Stand-in for the tobacco price-list host (the site TobaccoService downloads the day's XLS from),
 * joined to ServerStandIn: it keeps the files published to it (PUT PATH) and serves them back
 * (GET PATH); a path never published answers 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PriceListHost implements HttpHandler {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("PUT".equals(exchange.getRequestMethod())) {
            files.put(path, body);
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
            return;
        }
        byte[] file = files.get(path);
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null)
                out.write(file);
        }
    }
}
