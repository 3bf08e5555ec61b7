// Stand-in for the e-ID login back end: state0.php?addstate=STATE opens a login request (the page
// the membership web view shows while the e-ID app is used), and app.php (POST fun=getQR,
// state=STATE) answers {"result": CODE}, the suffix of the e-ID app's link for that request. The
// e-ID app itself is an outside app and is not stood in for.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EidHandler implements HttpHandler {
    private final SecureRandom random = new SecureRandom();
    /** Login requests by state, each with the code made for it (empty until getQR). */
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        if (name.equals("state0.php")) {
            String state = HttpIo.form(exchange.getRequestURI().getRawQuery()).getOrDefault("addstate", "");
            if (state.isEmpty()) {
                HttpIo.sendText(exchange, 400, "text/plain", "addstate is missing");
                return;
            }
            requests.putIfAbsent(state, "");
            HttpIo.sendText(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>e-ID login</title></head><body><h1>e-ID login</h1>"
                    + "<p>Continue in the e-ID app.</p></body></html>");
        } else if (name.equals("app.php") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = HttpIo.formBody(exchange);
            JsonObject reply = new JsonObject();
            String state = form.getOrDefault("state", "");
            if (!"getQR".equals(form.get("fun")) || state.isEmpty()) {
                reply.addProperty("error", "no login request");
            } else {
                // The app asks as soon as it has told its web view to open state0.php, which may
                // not have loaded yet, so the request is opened here too.
                reply.addProperty("result", requests.compute(state, (key, code) -> code == null || code.isEmpty()
                        ? Long.toHexString(random.nextLong() & Long.MAX_VALUE) : code));
            }
            HttpIo.sendText(exchange, 200, "application/json", reply.toString());
        } else {
            HttpIo.notFound(exchange);
        }
    }
}
