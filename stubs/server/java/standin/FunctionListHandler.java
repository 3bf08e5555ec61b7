// Part of the stand-in server for the app's back ends: the legacy online-service portal. Its
// function list (twghs_service.php?type=get_fun&param=<function>) gives the <sysbtn> items that
// the function login screen builds its form from; its login (type=login&param=<function>&v=
// <base64 of "login|password||token|locale|ANDROID", or of "card|token|locale|ANDROID" from a
// scanned card>) checks them against the function's users and answers <login><status>Y|N
// </status><message>, the user's page or the refusal; its pages (pages/<function>/<page>?v=...)
// show the user's own lines.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FunctionListHandler implements HttpHandler {
    private static final Pattern FUNCTION = Pattern.compile("<function name=\"([^\"]*)\">(.*?)</function>", Pattern.DOTALL);
    private static final Pattern SYSBTN = Pattern.compile("<sysbtn>.*?</sysbtn>", Pattern.DOTALL);
    private static final Pattern USER = Pattern.compile("<user>(.*?)</user>", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/pages/([^/]+)/([^/]+)$");

    private final DataDir data;

    FunctionListHandler(DataDir data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = HttpIo.form(exchange.getRequestURI().getRawQuery());
        Matcher page = PAGE.matcher(exchange.getRequestURI().getPath());
        if (page.find()) {
            page(exchange, function(page.group(1)), page.group(2), query.get("v"));
        } else if ("get_fun".equals(query.get("type"))) {
            StringBuilder items = new StringBuilder();
            Matcher sysbtn = SYSBTN.matcher(function(query.get("param")));
            while (sysbtn.find()) {
                items.append(sysbtn.group());
            }
            HttpIo.sendText(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + items + "</root>\n");
        } else if ("login".equals(query.get("type"))) {
            login(exchange, query.get("param"), query.get("v"));
        } else {
            HttpIo.notFound(exchange);
        }
    }

    /** Y with the address of the user's home page, or N with the function's refusal. */
    private void login(HttpExchange exchange, String name, String v) throws IOException {
        String[] fields = fields(v);
        String user = user(function(name), fields);
        String message = user != null
                ? "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/mobile.app-portal.example/portal/pages/" + name + "/home?v=" + v.replace(' ', '+')
                : tag(function(name), "refusal_" + language(fields));
        HttpIo.sendText(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<login><status>"
                + (user != null ? "Y" : "N") + "</status><message>" + message + "</message></login>\n");
    }

    /** The page's lines of the user that v names, under the user's name; without one, the refusal. */
    private void page(HttpExchange exchange, String function, String name, String v) throws IOException {
        String[] fields = fields(v);
        String user = user(function, fields);
        StringBuilder body = new StringBuilder();
        if (user == null) {
            body.append("<p>").append(tag(function, "refusal_" + language(fields))).append("</p>");
        } else {
            body.append("<h1>").append(tag(user, "name")).append("</h1>");
            for (String line : tag(user, "page_" + name).split("\\^")) {
                body.append("<p>").append(line).append("</p>");
            }
        }
        HttpIo.sendText(exchange, 200, "text/html", "<html><body>" + body + "</body></html>\n");
    }

    /** The fields of a base64 v; none when it is missing or not base64. */
    private static String[] fields(String v) {
        try {
            return new String(Base64.getDecoder().decode(v.replace(' ', '+')), StandardCharsets.UTF_8).split("\\|", -1);
        } catch (RuntimeException e) {
            return new String[0];
        }
    }

    /** The user whose login and password (six fields) or card (four fields) these are, or null. */
    private static String user(String function, String[] fields) {
        Matcher user = USER.matcher(function);
        while (user.find()) {
            String record = user.group(1);
            if (fields.length == 6 ? tag(record, "login").equals(fields[0]) && tag(record, "password").equals(fields[1])
                    : fields.length == 4 && tag(record, "card").equals(fields[0])) {
                return record;
            }
        }
        return null;
    }

    /** tc, sc or en, from the locale field the app sends (en, zh_HK, zh_CN). */
    private static String language(String[] fields) {
        String locale = fields.length == 6 ? fields[4] : fields.length == 4 ? fields[2] : "";
        return "zh_HK".equals(locale) ? "tc" : "zh_CN".equals(locale) ? "sc" : "en";
    }

    /** The items of the function called name; a function the data does not hold has none. */
    private String function(String name) throws IOException {
        Matcher matcher = FUNCTION.matcher(data.text(data.path("portal/functions.xml")));
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2);
            }
        }
        return "";
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }
}
