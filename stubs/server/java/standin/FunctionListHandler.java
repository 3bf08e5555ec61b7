// Part of the stand-in server for the app's back ends: the legacy online-service portal's
// function list (twghs_service.php?type=get_fun&param=<function>), the <sysbtn> items that the
// function login screen builds its form from.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FunctionListHandler implements HttpHandler {
    private static final Pattern FUNCTION = Pattern.compile("<function name=\"([^\"]*)\">(.*?)</function>", Pattern.DOTALL);

    private final DataDir data;

    FunctionListHandler(DataDir data) {
        this.data = data;
    }

    /** The items of the function named by param; a function the data does not hold has none. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = HttpIo.form(exchange.getRequestURI().getRawQuery());
        if (!"get_fun".equals(query.get("type"))) {
            HttpIo.notFound(exchange);
            return;
        }
        String items = "";
        Matcher matcher = FUNCTION.matcher(data.text(data.path("portal/functions.xml")));
        while (matcher.find()) {
            if (matcher.group(1).equals(query.get("param"))) {
                items = matcher.group(2);
            }
        }
        HttpIo.sendText(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + items + "</root>\n");
    }
}
