// Stand-in for the phone's browser engine (the renderer is not rebuilt): it loads the pages the
// app asks its web views for from the stand-in server, calls the app's WebViewClient as a
// browser does, reads a page's text and links for the screen, follows a tapped link, and makes
// the plain calls of a page's script into the JavaScript interfaces the app added
// (name.method('...', ...)). It holds no app logic and runs no other script.
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebPages {
    private static final int MAX_LINES = 80;
    private static final int MAX_REDIRECTS = 5;
    private static final Pattern HOST_URL = Pattern.compile("^https?://([^/?#]+)(.*)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern SCRIPT = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HIDDEN = Pattern.compile("<!--.*?-->|<![^>]*>|<\\?[^>]*>|<(style|head|noscript|template)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile("\\b([A-Za-z_$][\\w$]*)\\s*\\.\\s*([A-Za-z_$][\\w$]*)\\s*\\(");
    private static final List<String> BLOCKS = List.of("p", "div", "br", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6",
            "table", "ul", "ol", "section", "article", "header", "footer", "form", "hr", "dt", "dd", "blockquote", "pre",
            "title", "body", "center", "nav", "main", "label");

    /** A place to tap in a page: a link or an element with an onclick. */
    static final class Link {
        final PhoneWebView owner;
        final String text;
        final String href;
        final String onclick;

        Link(PhoneWebView owner, String text, String href, String onclick) {
            this.owner = owner;
            this.text = text;
            this.href = href;
            this.onclick = onclick;
        }

        String describe() {
            String target = href != null && !href.isEmpty() && !"#".equals(href) ? href : "onclick " + onclick;
            return "link \"" + text + "\" -> " + target;
        }
    }

    /** A page as the screen shows it: its address, readable lines and links. */
    static final class Page {
        final String url;
        final List<String> lines = new ArrayList<>();
        final List<Link> links = new ArrayList<>();

        Page(String url) {
            this.url = url;
        }
    }

    /** A reply of the stand-in server. */
    private static final class Reply {
        int status;
        String reason;
        String location;
        String mimeType;
        String charset;
        String disposition;
        byte[] body;
    }

    private final PrintStream out;
    private final String baseUrl;

    WebPages(PrintStream out, String baseUrl) {
        this.out = out;
        this.baseUrl = baseUrl;
    }

    /** Loads what the app's web views asked for; true if any page was loaded. */
    boolean pump() {
        boolean any = false;
        for (int round = 0; round < 20; round++) {
            List<PhoneWebView> views = PhoneWebView.withPendingLoads();
            if (views.isEmpty()) {
                break;
            }
            for (PhoneWebView view : views) {
                PhoneWebView.Load load = view.takePending();
                if (load != null) {
                    any = true;
                    try {
                        load(view, load);
                    } catch (RuntimeException e) {
                        out.println("phone: the page " + load.url + " made the app fail:");
                        e.printStackTrace(out);
                    }
                }
            }
        }
        return any;
    }

    private void load(PhoneWebView view, PhoneWebView.Load load) {
        WebView webView = view.view();
        WebViewClient client = view.getWebViewClient();
        String url = load.url;
        view.ranScripts.clear();
        if (client != null) {
            client.onPageStarted(webView, url, null);
        }
        String html;
        if (load.html != null) {
            html = load.html;
        } else if (url == null || url.startsWith("about:")) {
            html = "";
        } else {
            Map<String, String> headers = load.headers;
            byte[] postBody = load.postBody;
            Reply reply;
            int redirects = 0;
            while (true) {
                try {
                    reply = fetch(webView, url, headers, postBody);
                } catch (IOException e) {
                    failed(view, client, url, e);
                    return;
                }
                // Once five redirects have been followed, the 3xx reply itself is shown as the
                // page, whereas Chromium follows up to twenty and then fails the load with
                // ERR_TOO_MANY_REDIRECTS.
                if (reply.location == null || redirects++ >= MAX_REDIRECTS) {
                    break;
                }
                String next = resolve(url, reply.location);
                if (client != null && client.shouldOverrideUrlLoading(webView, request(next, true, false, "GET"))) {
                    return;
                }
                view.replaceCurrentEntry(next);
                url = next;
                headers = null;
                postBody = null;
                if (client != null) {
                    client.onPageStarted(webView, url, null);
                }
            }
            if (reply.status >= 400 && client != null) {
                client.onReceivedHttpError(webView, request(url, false, false, postBody != null ? "POST" : "GET"),
                        new WebResourceResponse(reply.mimeType, reply.charset, reply.status,
                                reply.reason == null ? "Error" : reply.reason, Collections.emptyMap(),
                                new ByteArrayInputStream(reply.body)));
            }
            boolean page = reply.mimeType.startsWith("text/") || reply.mimeType.contains("html")
                    || reply.mimeType.contains("xml");
            DownloadListener downloads = view.getDownloadListener();
            if (!page || (reply.disposition != null && reply.disposition.startsWith("attachment"))) {
                if (downloads != null) {
                    out.println("web: download " + url + " (" + reply.mimeType + ")");
                    downloads.onDownloadStart(url, webView.getSettings().getUserAgentString(),
                            reply.disposition, reply.mimeType, reply.body.length);
                    return;
                }
                html = "(" + reply.mimeType + ", " + reply.body.length + " bytes)";
            } else {
                html = new String(reply.body, charset(reply.charset));
            }
        }
        show(view, url, html);
        finished(view, client, url);
    }

    private void failed(PhoneWebView view, WebViewClient client, String url, IOException e) {
        WebView webView = view.view();
        // Every IOException is reported as ERROR_CONNECT with this description, including an
        // unknown scheme or a timeout, whereas WebView gives distinct codes such as
        // ERROR_HOST_LOOKUP, ERROR_TIMEOUT and ERROR_UNSUPPORTED_SCHEME.
        String description = "net::ERR_CONNECTION_REFUSED (" + e.getMessage() + ")";
        out.println("web: " + url + " did not load: " + description);
        view.page = new Page(url);
        view.page.lines.add("Webpage not available");
        view.page.lines.add(description);
        if (client != null) {
            client.onReceivedError(webView, request(url, false, false, "GET"), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return WebViewClient.ERROR_CONNECT;
                }

                @Override
                public CharSequence getDescription() {
                    return description;
                }
            });
        }
        finished(view, client, url);
    }

    private void finished(PhoneWebView view, WebViewClient client, String url) {
        WebView webView = view.view();
        WebChromeClient chrome = view.getWebChromeClient();
        // Progress is reported once, at 100, when the load ends, whereas WebView also reports
        // intermediate values while the page loads.
        if (chrome != null) {
            chrome.onProgressChanged(webView, 100);
        }
        if (client != null) {
            client.onPageFinished(webView, url);
        }
    }

    /** The address the stand-in server answers for url: https://host/path becomes base/host/path. */
    String address(String url) {
        if (url.startsWith(baseUrl)) {
            return url;
        }
        Matcher matcher = HOST_URL.matcher(url);
        if (!matcher.matches()) {
            return url;
        }
        String rest = matcher.group(2);
        return baseUrl + "/" + matcher.group(1) + (rest.startsWith("/") ? rest : "/" + rest);
    }

    private Reply fetch(WebView webView, String url, Map<String, String> headers, byte[] postBody) throws IOException {
        if (!HOST_URL.matcher(url).matches()) {
            throw new IOException("net::ERR_UNKNOWN_URL_SCHEME");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address(url)).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("User-Agent", webView.getSettings().getUserAgentString());
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null && !cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (postBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(postBody);
            }
        }
        Reply reply = new Reply();
        reply.status = connection.getResponseCode();
        reply.reason = connection.getResponseMessage();
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String cookie : setCookies) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        if (reply.status >= 300 && reply.status < 400) {
            reply.location = connection.getHeaderField("Location");
        }
        String type = connection.getContentType() == null ? "text/html" : connection.getContentType();
        String[] parts = type.split(";");
        reply.mimeType = parts[0].trim().toLowerCase(Locale.ROOT);
        reply.charset = "UTF-8";
        for (String part : parts) {
            if (part.trim().toLowerCase(Locale.ROOT).startsWith("charset=")) {
                reply.charset = part.trim().substring(8);
            }
        }
        reply.disposition = connection.getHeaderField("Content-Disposition");
        InputStream body = reply.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        reply.body = body == null ? new byte[0] : body.readAllBytes();
        connection.disconnect();
        return reply;
    }

    private static Charset charset(String name) {
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String resolve(String base, String href) {
        try {
            return URI.create(base).resolve(href.trim()).toString();
        } catch (RuntimeException e) {
            return href.trim();
        }
    }

    static WebResourceRequest request(String url, boolean redirect, boolean gesture, String method) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                // Every request built here claims the main frame and, further down, carries no
                // headers, whereas WebView's request reports the frame it belongs to and the
                // headers actually sent.
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return gesture;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Reads the page's text and links, then runs the plain calls of its scripts, as it loads. */
    private void show(PhoneWebView view, String url, String html) {
        Page page = new Page(url);
        view.page = page;
        view.view().requestLayout();
        view.view().invalidate();
        List<String> scripts = new ArrayList<>();
        Matcher scriptMatcher = SCRIPT.matcher(html);
        while (scriptMatcher.find()) {
            // Scripts that name a src are dropped without being fetched, unlike a browser, which
            // loads and runs them. Inline ones are only collected here and are made after all of
            // the page's text is read.
            if (!scriptMatcher.group(1).toLowerCase(Locale.ROOT).contains("src=")) {
                scripts.add(scriptMatcher.group(2));
            }
        }
        String body = HIDDEN.matcher(SCRIPT.matcher(html).replaceAll(" ")).replaceAll(" ");
        StringBuilder text = new StringBuilder();
        StringBuilder linkText = null;
        Map<String, String> linkAttributes = null;
        Matcher tag = TAG.matcher(body);
        int at = 0;
        while (tag.find()) {
            String between = decode(body.substring(at, tag.start()));
            text.append(between);
            if (linkText != null) {
                linkText.append(between);
            }
            at = tag.end();
            boolean closing = !tag.group(1).isEmpty();
            String name = tag.group(2).toLowerCase(Locale.ROOT);
            Map<String, String> attributes = attributes(tag.group(3));
            if (BLOCKS.contains(name)) {
                text.append('\n');
            } else if ("td".equals(name) || "th".equals(name)) {
                text.append(' ');
            }
            if ("img".equals(name)) {
                String src = attributes.getOrDefault("src", "");
                String alt = "[" + (attributes.containsKey("alt") ? attributes.get("alt")
                        : "image " + src.substring(src.lastIndexOf('/') + 1)) + "]";
                text.append(alt);
                if (linkText != null) {
                    linkText.append(alt);
                }
            } else if ("input".equals(name) && attributes.containsKey("onclick")) {
                addLink(view, page, attributes.getOrDefault("value", "button"), attributes);
            } else if (("a".equals(name) || "button".equals(name)) && !closing) {
                linkText = new StringBuilder();
                linkAttributes = attributes;
            } else if (("a".equals(name) || "button".equals(name)) && linkText != null) {
                addLink(view, page, linkText.toString(), linkAttributes);
                linkText = null;
            }
        }
        text.append(decode(body.substring(at)));
        for (String line : text.toString().split("\n")) {
            String trimmed = line.replaceAll("[\\s\\u00a0]+", " ").trim();
            if (!trimmed.isEmpty()) {
                page.lines.add(trimmed);
            }
        }
        for (String script : scripts) {
            runCalls(view, script);
        }
    }

    private static void addLink(PhoneWebView view, Page page, String text, Map<String, String> attributes) {
        String href = attributes.get("href");
        String onclick = attributes.get("onclick");
        if (href == null && onclick == null) {
            return;
        }
        String label = text.replaceAll("[\\s\\u00a0]+", " ").trim();
        if (label.isEmpty()) {
            label = attributes.getOrDefault("title", href == null ? "" : href);
        }
        if (href != null && !href.startsWith("javascript:") && !href.startsWith("#")) {
            href = resolve(page.url, href);
        }
        page.links.add(new Link(view, label, href, onclick));
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            attributes.put(matcher.group(1).toLowerCase(Locale.ROOT), decode(value));
        }
        return attributes;
    }

    private static String decode(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        Matcher matcher = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);").matcher(text);
        StringBuilder decoded = new StringBuilder();
        while (matcher.find()) {
            String entity = matcher.group(1);
            String value;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                switch (entity) {
                    case "amp": value = "&"; break;
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    case "nbsp": value = "\u00a0"; break;
                    default: value = matcher.group();
                }
            }
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    /** Makes each call name.method(literal, ...) in script into an interface the app added. */
    void runCalls(PhoneWebView view, String script) {
        // Only calls of the form name.method(...) whose arguments are all literals are made, and
        // only for names the app registered. Nothing else in the script runs, unlike WebView,
        // which executes the whole script.
        Matcher matcher = CALL.matcher(script);
        int from = 0;
        while (matcher.find(from)) {
            from = matcher.end();
            if (view.getJavascriptInterface(matcher.group(1)) == null) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            int end = parseArguments(script, matcher.end(), args);
            if (end < 0) {
                out.println("web: the page's call " + matcher.group(1) + "." + matcher.group(2)
                        + " takes values the phone does not compute; not made");
                continue;
            }
            from = end;
            call(view, matcher.group(1), matcher.group(2), args);
        }
    }

    /**
     * Reads literal arguments ('text', "text", numbers, true, false, null) up to the closing
     * parenthesis; returns the index after it, or -1 when an argument is not a literal.
     */
    static int parseArguments(String text, int at, List<Object> args) {
        int i = skipSpaces(text, at);
        if (i < text.length() && text.charAt(i) == ')') {
            return i + 1;
        }
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"') {
                StringBuilder value = new StringBuilder();
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c) {
                    if (text.charAt(j) == '\\' && j + 1 < text.length()) {
                        j++;
                        char escaped = text.charAt(j);
                        value.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped);
                    } else {
                        value.append(text.charAt(j));
                    }
                    j++;
                }
                if (j >= text.length()) {
                    return -1;
                }
                args.add(value.toString());
                i = j + 1;
            } else {
                Matcher literal = Pattern.compile("-?\\d+(\\.\\d+)?|true|false|null").matcher(text);
                literal.region(i, text.length());
                if (!literal.lookingAt()) {
                    return -1;
                }
                String token = literal.group();
                args.add("null".equals(token) ? null : "true".equals(token) || "false".equals(token)
                        ? (Object) Boolean.valueOf(token) : (Object) Double.valueOf(token));
                i = literal.end();
            }
            i = skipSpaces(text, i);
            if (i < text.length() && text.charAt(i) == ',') {
                i = skipSpaces(text, i + 1);
            } else if (i < text.length() && text.charAt(i) == ')') {
                return i + 1;
            } else {
                return -1;
            }
        }
        return -1;
    }

    private static int skipSpaces(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /** A call from the page's script into an interface method marked @JavascriptInterface. */
    void call(PhoneWebView view, String name, String methodName, List<Object> args) {
        Object target = view.getJavascriptInterface(name);
        if (target == null) {
            out.println("js: the page has no interface \"" + name + "\"");
            return;
        }
        Method method = null;
        // This search takes declared methods of the class and of its superclasses, whatever their
        // access, and makes them accessible. Android lets a page call only public methods
        // annotated with JavascriptInterface.
        for (Class<?> cls = target.getClass(); cls != null && method == null; cls = cls.getSuperclass()) {
            for (Method candidate : cls.getDeclaredMethods()) {
                if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.size()
                        && candidate.isAnnotationPresent(JavascriptInterface.class)) {
                    method = candidate;
                }
            }
        }
        if (method == null) {
            out.println("js: " + name + " offers the page no method " + methodName + " taking " + args.size()
                    + " value(s)");
            return;
        }
        Object[] values = new Object[args.size()];
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        out.println("js: " + name + "." + methodName + args);
        try {
            method.setAccessible(true);
            // The method runs at once on the calling thread, whereas WebView calls interface
            // methods on a private background thread.
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                out.println("js: returned " + result);
            }
        } catch (InvocationTargetException e) {
            out.println("js: " + name + "." + methodName + " threw:");
            e.getCause().printStackTrace(out);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? convert("0", type) : null;
        }
        String text = value instanceof Double && ((Double) value) == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
        if (type == String.class || type == Object.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(text);
        } else if (type == long.class || type == Long.class) {
            return (long) Double.parseDouble(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException("a page cannot hand over a " + type.getSimpleName());
    }

    /** The user's tap on a link: its onclick runs, then the app may take the address, else it loads. */
    void tap(Activity activity, Link link) {
        PhoneWebView view = link.owner;
        out.println("tap: " + link.describe());
        if (link.onclick != null) {
            runCalls(view, link.onclick);
        }
        String href = link.href;
        if (href == null || href.isEmpty() || href.startsWith("#")) {
            return;
        }
        if (href.startsWith("javascript:")) {
            runCalls(view, href.substring("javascript:".length()));
            return;
        }
        WebViewClient client = view.getWebViewClient();
        if (client == null) {
            // A web view without a client hands every link to the system, as Android does.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
        } else if (client.shouldOverrideUrlLoading(view.view(), request(href, false, true, "GET"))) {
            out.println("web: the app took " + href);
        } else {
            view.view().loadUrl(href);
        }
    }

    /** The links of a page on show whose text is key (or holds it, when exact is false). */
    static Link findLink(PhoneWebView view, String key, boolean exact) {
        if (view.page == null) {
            return null;
        }
        for (Link link : view.page.links) {
            if (exact ? link.text.equals(key) : link.text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
                return link;
            }
        }
        return null;
    }

    /** The page's lines, links and the JavaScript the app ran in it, for show. */
    static void describe(PhoneWebView view, String indent, PrintStream out, int maxText) {
        if (view.page == null) {
            if (view.hasPending()) {
                out.println(indent + "(loading)");
            }
            return;
        }
        List<String> lines = view.page.lines;
        for (int i = 0; i < lines.size() && i < MAX_LINES; i++) {
            String line = lines.get(i);
            out.println(indent + "| " + (line.length() > maxText ? line.substring(0, maxText) + "..." : line));
        }
        if (lines.size() > MAX_LINES) {
            out.println(indent + "| (" + (lines.size() - MAX_LINES) + " more lines)");
        }
        for (Link link : view.page.links) {
            out.println(indent + link.describe());
        }
        for (String script : view.ranScripts) {
            out.println(indent + "app ran: " + script);
        }
    }
}
