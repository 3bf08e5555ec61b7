// Stand-in for the phone's web view engine (the renderer is not rebuilt): a Robolectric shadow
// of WebView that keeps what the app asks the engine for, the pages to load (loadUrl with its
// headers, postUrl with its body, loadData, loadDataWithBaseURL, back and reload), the page
// history and the JavaScript the app runs in the page. The phone's WebPages fetches and reads
// those pages; this view sizes itself and draws a page's text plainly. It holds no app logic.
package launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
    private static final int TEXT_DP = 16;
    private static final int MARGIN_DP = 8;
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

    /** The page's lines laid out in the given width, in the app's text size; null before a page. */
    private StaticLayout layout(int width) {
        if (page == null || width <= 2 * margin()) {
            return null;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_DP * density() * realView.getSettings().getTextZoom() / 100f);
        String text = String.join("\n", page.lines);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * margin()).build();
    }

    private float density() {
        return realView.getResources().getDisplayMetrics().density;
    }

    private int margin() {
        return Math.round(MARGIN_DP * density());
    }

    private int contentHeightPixels(int width) {
        StaticLayout layout = layout(width);
        return layout == null ? 0 : layout.getHeight() + 2 * margin();
    }

    /** As a browser sizes its view: the parent's size, or the page's height where it may choose. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int content = contentHeightPixels(width);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            height = content;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, content);
        }
        ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                ReflectionHelpers.ClassParameter.from(int.class, width),
                ReflectionHelpers.ClassParameter.from(int.class, height));
    }

    /** The engine takes the frame the parent gives, as View does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(realView, View.class, "setFrame",
                ReflectionHelpers.ClassParameter.from(int.class, left),
                ReflectionHelpers.ClassParameter.from(int.class, top),
                ReflectionHelpers.ClassParameter.from(int.class, right),
                ReflectionHelpers.ClassParameter.from(int.class, bottom));
    }

    /** The page's height in CSS pixels, as the engine reports it. */
    @Implementation
    protected int getContentHeight() {
        // WebView reports the height of the rendered page, but here it is the height of the plain
        // text lines plus both margins, so styles and images add nothing.
        return Math.round(contentHeightPixels(realView.getWidth()) / density());
    }

    /** The page drawn plainly: its text lines, black on white (no styles, images as their names). */
    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        StaticLayout layout = layout(realView.getWidth());
        if (layout != null) {
            canvas.save();
            canvas.translate(margin(), margin());
            layout.draw(canvas);
            canvas.restore();
        }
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

    boolean hasPending() {
        return pending != null;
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
            realView.setWillNotDraw(false);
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
        // Unlike WebView, which runs a javascript: URL in the page, this stub only records and
        // prints the script, and no page load or history entry follows.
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
