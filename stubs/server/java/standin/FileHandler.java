// Part of the stand-in server for the app's back ends: serves static files (init XML, images,
// web pages) from the data folder; in text files ${BASE} becomes the server's own base address.
// A path ending in / serves that folder's index.htm; percent escapes stay in the file names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class FileHandler implements HttpHandler {
    private final DataDir data;
    private final Path target;
    private final Path anyHost;

    /** target is either one file (served at the exact prefix) or a folder (served below it). */
    FileHandler(DataDir data, Path target) {
        this(data, target, null);
    }

    /**
     * A folder of sites by host and path, where a page not found under its host is looked for by
     * its path alone in anyHost: the sites whose host names the data does not spell out.
     */
    FileHandler(DataDir data, Path target, Path anyHost) {
        this.data = data;
        this.target = target;
        this.anyHost = anyHost;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            HttpIo.sendText(exchange, 405, "text/plain", "Method not allowed");
            return;
        }
        String rest = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
        Path file = resolve(target, rest);
        if ((file == null || !Files.isRegularFile(file)) && anyHost != null) {
            file = resolve(anyHost, rest.substring(rest.indexOf('/') + 1));
        }
        if (file == null || !Files.isRegularFile(file)) {
            HttpIo.notFound(exchange);
            return;
        }
        String name = file.getFileName().toString();
        String type = contentType(name);
        if (type.startsWith("text/")) {
            HttpIo.sendText(exchange, 200, type, data.text(file));
        } else {
            HttpIo.send(exchange, 200, type, Files.readAllBytes(file));
        }
    }

    private static Path resolve(Path target, String rest) {
        if (!Files.isDirectory(target)) {
            return rest.isEmpty() ? target : null;
        }
        Path file = target.resolve(rest.isEmpty() || rest.endsWith("/") ? rest + "index.htm" : rest).normalize();
        return file.startsWith(target) ? file : null;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".htm") || lower.endsWith(".html") || lower.endsWith(".php")) {
            return "text/html";
        }
        if (lower.endsWith(".xml")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }
}
