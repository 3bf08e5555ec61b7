// Stand-in for the phone's web view engine (the renderer is not rebuilt): a Robolectric shadow
// of WebView that keeps what the app asks the engine for, the pages to load (loadUrl with its
// headers, postUrl with its body, loadData, loadDataWithBaseURL, back and reload), the page
// history and the JavaScript the app runs in the page. The phone's WebPages fetches and shows
// those pages. It holds no app logic.
package launcher;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
    /** Every web view the app made that asked for a page, so the phone can load it. */
    private static final List<WeakReference<PhoneWebView>> sViews = new ArrayList<>();

    /** One page the app asked for: a URL (GET, or POST with a body), or HTML handed over. */
    static final class Load {
        final String url;
        final Map<String, String> headers;
        final byte[] postBody;
        final String html;

        Load(String url, Map<String, String> headers, byte[] postBody, String html) {
            this.url = url;
            this.headers = headers;
            this.postBody = postBody;
            this.html = html;
        }
    }

    @RealObject
    private WebView realView;

    private Load pending;
    private final List<Load> history = new ArrayList<>();
    private int historyIndex = -1;
    /** The page on show, as WebPages read it. */
    WebPages.Page page;
    /** JavaScript the app ran in the page on show. */
    final List<String> ranScripts = new ArrayList<>();

    WebView view() {
        return realView;
    }

    /** The web views that have a page waiting to load. */
    static List<PhoneWebView> withPendingLoads() {
        List<PhoneWebView> views = new ArrayList<>();
        for (Iterator<WeakReference<PhoneWebView>> it = sViews.iterator(); it.hasNext(); ) {
            PhoneWebView view = it.next().get();
            if (view == null) {
                it.remove();
            } else if (view.pending != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** The page waiting to load, taken off. */
    Load takePending() {
        Load load = pending;
        pending = null;
        return load;
    }

    private void request(Load load, boolean newEntry) {
        if (newEntry) {
            history.subList(historyIndex + 1, history.size()).clear();
            history.add(load);
            historyIndex = history.size() - 1;
        }
        if (pending == null && page == null) {
            sViews.add(new WeakReference<>(this));
        }
        pending = load;
    }

    /** A redirect replaces the current history entry, as a browser does. */
    void replaceCurrentEntry(String url) {
        if (historyIndex >= 0) {
            history.set(historyIndex, new Load(url, null, null, null));
        }
    }

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            ranScript(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        request(new Load(url, additionalHttpHeaders, null, null), true);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, null);
        request(new Load(url, null, postData, null), true);
    }

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = baseUrl == null || baseUrl.isEmpty() ? "about:blank" : baseUrl;
        request(new Load(url, null, null, data == null ? "" : data), true);
    }

    @Override
    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        String html = data == null ? "" : data;
        if ("base64".equals(encoding)) {
            html = new String(Base64.getDecoder().decode(html), StandardCharsets.UTF_8);
        }
        request(new Load("about:blank", null, null, html), true);
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        ranScript(script);
    }

    private void ranScript(String script) {
        ranScripts.add(script);
        System.out.println("web: the app ran in the page: " + script);
    }

    @Override
    @Implementation
    protected String getUrl() {
        return historyIndex >= 0 ? history.get(historyIndex).url : super.getUrl();
    }

    @Override
    @Implementation
    protected boolean canGoBack() {
        return historyIndex > 0;
    }

    @Override
    @Implementation
    protected boolean canGoForward() {
        return historyIndex < history.size() - 1;
    }

    @Override
    @Implementation
    protected void goBack() {
        goBackOrForward(-1);
    }

    @Override
    @Implementation
    protected void goForward() {
        goBackOrForward(1);
    }

    @Override
    @Implementation
    protected void goBackOrForward(int steps) {
        int index = historyIndex + steps;
        if (index >= 0 && index < history.size()) {
            historyIndex = index;
            request(history.get(index), false);
        }
    }

    @Override
    @Implementation
    protected void reload() {
        super.reload();
        if (historyIndex >= 0) {
            request(history.get(historyIndex), false);
        }
    }
}
