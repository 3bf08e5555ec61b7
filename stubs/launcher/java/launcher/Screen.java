// Stand-in for the phone's screen and the user's finger: it reads the windows the current
// activity shows (its own, dialogs, pop-ups), taps, types, and takes screenshots. It holds no
// app logic.
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

final class Screen {
    private static final int MAX_TEXT = 160;

    private final PrintStream out;
    private final WebPages web;

    Screen(PrintStream out, WebPages web) {
        this.out = out;
        this.web = web;
    }

    /** The windows of the activity, bottom first: its own, then the dialogs and pop-ups it shows. */
    List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        roots.add(decor);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE
                    && owner(root.getContext()) == activity) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** True when a dialog or pop-up of the activity is on top of its own window. */
    boolean hasOverlay(Activity activity) {
        return windows(activity).size() > 1;
    }

    /** "dialog" or "pop-up" for the window on top of the activity's own, or null. */
    String overlayKind(Activity activity) {
        List<View> roots = windows(activity);
        if (roots.size() < 2) {
            return null;
        }
        return dialogOf(roots.get(roots.size() - 1)) != null ? "dialog" : "pop-up";
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return dialog;
            }
        }
        return null;
    }

    void show(Activity activity) {
        out.println(activity.getClass().getName());
        List<View> roots = windows(activity);
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (i > 0) {
                out.println(dialogOf(root) != null ? "dialog:" : "pop-up:");
            }
            walk(root, 1);
        }
    }

    private void walk(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = label(view);
        if (label != null) {
            out.println("  ".repeat(depth) + label);
        }
        PhoneWebView page = page(view);
        if (page != null) {
            WebPages.describe(page, "  ".repeat(depth + 1), out, MAX_TEXT);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), label != null ? depth + 1 : depth);
            }
        }
    }

    /** "id Type "text"", or null for a view with neither an id of the app's nor any text, nor a field. */
    private static String label(View view) {
        String id = idName(view);
        String text = text(view);
        boolean frameworkId = view.getId() != View.NO_ID && isFrameworkId(view);
        if (text == null && (id == null || frameworkId) && !(view instanceof EditText)) {
            return null;
        }
        StringBuilder line = new StringBuilder(id == null ? "-" : id).append(' ').append(typeName(view));
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        if (text != null) {
            String shown = text.replace("\n", "\\n");
            if (shown.length() > MAX_TEXT) {
                shown = shown.substring(0, MAX_TEXT) + "...";
            }
            line.append(" \"").append(shown).append('"');
        }
        return line.toString();
    }

    /** The label, or at least the type of a view that has neither id nor text. */
    private static String describe(View view) {
        String label = label(view);
        return label != null ? label : "- " + typeName(view);
    }

    private static String typeName(View view) {
        Class<?> cls = view.getClass();
        while (cls.getSimpleName().isEmpty()) {
            cls = cls.getSuperclass();
        }
        return cls.getSimpleName();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isFrameworkId(View view) {
        try {
            return "android".equals(view.getResources().getResourcePackageName(view.getId()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** What a user reads on the view: its text, else its hint, else its content description. */
    private static String text(View view) {
        if (view instanceof WebView) {
            String url = ((WebView) view).getUrl();
            return url == null ? null : "web page " + url;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText() != null && textView.getText().length() > 0) {
                return textView.getText().toString();
            }
            if (textView.getHint() != null && textView.getHint().length() > 0) {
                return "hint: " + textView.getHint();
            }
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.length() > 0) {
            return description.toString();
        }
        return null;
    }

    private static String matchText(View view) {
        String text = text(view);
        if (text != null && text.startsWith("hint: ")) {
            return text.substring(6);
        }
        return text;
    }

    /** The phone's web engine behind a web view, or null for other views. */
    private static PhoneWebView page(View view) {
        if (view instanceof WebView) {
            Object shadow = Shadow.extract(view);
            return shadow instanceof PhoneWebView ? (PhoneWebView) shadow : null;
        }
        return null;
    }

    /** The web views of the activity's top window whose page offers the named interface. */
    PhoneWebView pageWith(Activity activity, String name) {
        List<View> roots = windows(activity);
        return pageWith(roots.get(roots.size() - 1), name);
    }

    private static PhoneWebView pageWith(View view, String name) {
        PhoneWebView page = page(view);
        if (page != null && view.getVisibility() == View.VISIBLE && page.getJavascriptInterface(name) != null) {
            return page;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PhoneWebView found = pageWith(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view of the top window whose id name, else text, else part of text is key. */
    View find(Activity activity, String key) {
        Object found = findTarget(activity, key);
        return found instanceof View ? (View) found : null;
    }

    /**
     * As find, with the links of the pages on show as well: a link whose text is key comes after
     * the views whose text is key, a link holding key after the views holding it.
     */
    private Object findTarget(Activity activity, String key) {
        List<View> roots = windows(activity);
        View root = roots.get(roots.size() - 1);
        for (int pass = 0; pass < 3; pass++) {
            View found = find(root, key, pass);
            if (found != null) {
                return found;
            }
            if (pass > 0) {
                WebPages.Link link = findLink(root, key, pass == 1);
                if (link != null) {
                    return link;
                }
            }
        }
        return null;
    }

    private static WebPages.Link findLink(View view, String key, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        PhoneWebView page = page(view);
        if (page != null) {
            return WebPages.findLink(page, key, exact);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebPages.Link found = findLink(group.getChildAt(i), key, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String key, int pass) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String text = matchText(view);
        boolean match;
        if (pass == 0) {
            // "-" names a text field that has no id.
            match = key.equals(idName(view)) || ("-".equals(key) && view instanceof EditText && idName(view) == null);
        } else if (pass == 1) {
            match = key.equals(text);
        } else {
            match = text != null && text.toLowerCase().contains(key.toLowerCase());
        }
        if (match) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A long press: a list row's item long-click, else the nearest view that takes long clicks. */
    void hold(Activity activity, String key) {
        Object target = findTarget(activity, key);
        if (!(target instanceof View)) {
            out.println("hold: nothing on the screen matches \"" + key + "\"");
            return;
        }
        for (View current = (View) target; ; current = (View) current.getParent()) {
            ViewParent parent = current.getParent();
            if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(current);
                out.println("hold: item " + position + " of " + describe(list));
                list.getOnItemLongClickListener().onItemLongClick(list, current, position, list.getItemIdAtPosition(position));
                return;
            }
            if (current.isLongClickable() || !(parent instanceof View)) {
                out.println("hold: " + describe(current));
                // The long click is called directly, with no touch held down. On Android a long
                // press first delivers touch events to the view, and here no touch listener or
                // onTouchEvent override sees it.
                current.performLongClick();
                return;
            }
        }
    }

    /**
     * A finger on the view: the touch goes to the nearest clickable view from it upwards; a row
     * of a list is an item click of its list. A field that takes focus on touch takes it.
     */
    void tap(Activity activity, String key) {
        Object target = findTarget(activity, key);
        if (target instanceof WebPages.Link) {
            web.tap(activity, (WebPages.Link) target);
            return;
        }
        View view = (View) target;
        if (view == null) {
            out.println("tap: nothing on the " + (hasOverlay(activity) ? "dialog/pop-up on top" : "screen")
                    + " matches \"" + key + "\"");
            return;
        }
        if (view.isFocusableInTouchMode() && view.isEnabled()) {
            view.requestFocus();
        }
        View current = view;
        while (true) {
            if (current.isClickable() && current.isEnabled()) {
                out.println("tap: " + describe(current));
                // In this stub the click is called straight on the view, so no MotionEvent is
                // sent. On Android a touch goes through the view's touch listeners, its
                // onTouchEvent and its pressed state first, and none of them see this tap.
                current.performClick();
                return;
            }
            ViewParent parent = current.getParent();
            if (parent instanceof AbsSpinner) {
                out.println("tap: " + describe((View) parent));
                ((View) parent).performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(current);
                out.println("tap: item " + position + " of " + describe(list));
                list.performItemClick(current, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof RecyclerView || !(parent instanceof View)) {
                out.println("tap: " + describe(current));
                current.performClick();
                return;
            }
            current = (View) parent;
        }
    }

    /** A finger put on the view and dragged down a third of the screen, then lifted. */
    void pull(Activity activity, String key) {
        View view = find(activity, key);
        if (view == null) {
            out.println("pull: nothing on the screen matches \"" + key + "\"");
            return;
        }
        out.println("pull: " + describe(view));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + Math.min(view.getHeight() / 2f, 40);
        float distance = activity.getResources().getDisplayMetrics().heightPixels / 3f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + step * 16L, action,
                    x, y + distance * Math.min(step, 10) / 10, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    void type(Activity activity, String id, String text) {
        View view = find(activity, id);
        if (!(view instanceof TextView)) {
            out.println("type: no text field \"" + id + "\" on the screen");
            return;
        }
        // The text is set in one call. On Android an input method commits typed text through the
        // view's input connection, but here text watchers see a single change for the whole text.
        view.requestFocus();
        ((TextView) view).setText(text);
    }

    /** Back goes to the dialog or pop-up on top, if any; false when the screen itself should take it. */
    boolean backOnOverlay(Activity activity) {
        List<View> roots = windows(activity);
        if (roots.size() < 2) {
            return false;
        }
        View top = roots.get(roots.size() - 1);
        Dialog dialog = dialogOf(top);
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return true;
    }

    /** A screenshot: the activity's window, then its dialogs (centred, over a dim) and pop-ups. */
    void png(Activity activity, String file) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        List<View> roots = windows(activity);
        View decor = roots.get(0);
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (int i = 1; i < roots.size(); i++) {
            View root = roots.get(i);
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            if (dialogOf(root) != null) {
                canvas.drawColor(0x99000000);
                if (location[0] == 0 && location[1] == 0) {
                    location[0] = (width - root.getWidth()) / 2;
                    location[1] = (height - root.getHeight()) / 2;
                }
            }
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("png: " + file + " (" + width + "x" + height + ")");
    }
}
