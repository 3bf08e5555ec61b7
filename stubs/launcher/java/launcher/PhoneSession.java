// Stand-in for the phone: inside the Robolectric sandbox it starts the local stand-in server,
// points the app at it through the server-address setting, boots the app as Android would (the
// manifest's Application, then its launcher activity) and then acts as the screen and the finger,
// one command a line from standard input. It holds no app logic and passes no gate.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Commands, one a line, until the end of standard input:
 * <pre>
 * show                          the current screen: activity, then each visible view's id and text
 * tap ID|TEXT                   tap a view (by id name, else exact text, else part of its text)
 * hold ID|TEXT                  press a view (a list row too) and hold it: a long press
 * type ID TEXT                  put TEXT into a text field
 * pull ID|TEXT                  drag down from a view (pull to refresh)
 * back                          the back key
 * wait SECONDS                  let time pass (network replies arrive, animations run)
 * open ACTIVITY [k=v k:bool=true k:int=3 ...]   start an activity by intent, as the system would
 * png FILE                      save a screenshot
 * activity                      the current activity's class name
 * js NAME.METHOD ARG...         the page's script calls a JavaScript interface the app added
 * scan TEXT                     a QR code of TEXT held before the running camera
 * gps LAT LNG                   where the device is
 * finger ok|fail                a finger on the sensor while the fingerprint prompt shows
 * reply CODE [URI] [k=v ...]    the other app on top finishes with this result
 * </pre>
 * After every command a line "&gt; Activity" says where the user is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-port-xhdpi", shadows = {PhoneWebView.class,
        Device.PhoneCamera.class, Device.PhoneSurfaceView.class, Device.PhoneTextToSpeech.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {
    /** The app's server-address setting (see the README). */
    private static final String SERVER_PROPERTY = "lorvelia.server";
    private static final long STEP_MILLIS = 50;
    private static final int BOOT_SECONDS = 30;
    private static final long FRAME_MILLIS = 17;
    private static final int SETTLE_FRAMES = 6;
    private static final String USAGE = "commands: show | tap ID|TEXT | hold ID|TEXT | type ID TEXT | pull ID|TEXT | back | wait SECONDS"
            + " | open ACTIVITY [key=value key:bool=true key:int=3 ...] | png FILE | activity"
            + " | js NAME.METHOD ARG... | scan TEXT | gps LAT LNG | finger ok|fail | reply CODE [URI] [key=value ...]";

    private static StandInServer sServer;
    private static String sBaseUrl;

    private final PrintStream out = System.out;
    private Application app;
    private Tasks tasks;
    private Screen screen;
    private WebPages web;
    private Device device;
    private int toastCount;

    /**
     * Runs before Robolectric creates the Application, so the app reads the local address. With
     * -Dphone.server=off the stand-in server is not started and the address setting points at a
     * local port that nobody answers, as a phone sees a server that is down.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        if ("off".equals(System.getProperty("phone.server"))) {
            // The socket is closed before the app connects, so connections are refused at once,
            // where a server that is down may instead let them time out.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                sBaseUrl = "http://127.0.0.1:" + closed.getLocalPort();
            }
        } else {
            sServer = StandInServer.start(0);
            sBaseUrl = sServer.baseUrl();
        }
        System.setProperty(SERVER_PROPERTY, sBaseUrl);
    }

    @AfterClass
    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
        }
    }

    @Test
    public void run() throws IOException, InterruptedException {
        out.println(sServer != null ? "phone: stand-in server at " + sBaseUrl : "phone: no server at " + sBaseUrl);
        app = RuntimeEnvironment.getApplication();
        tasks = new Tasks(app, out);
        web = new WebPages(out, sBaseUrl);
        screen = new Screen(out, web);
        device = new Device(app, out);
        toastCount = ShadowToast.shownToastCount();
        // The device's own id, which every phone has (the CM appointment service binds patients to it).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        // The other apps installed that the app hands over to: a bank's app that takes FPS payments,
        // and the organisation's heritage guide app, which the more-apps list launches.
        ResolveInfo bank = new ResolveInfo();
        bank.activityInfo = new ActivityInfo();
        bank.activityInfo.packageName = "phone.bank";
        bank.activityInfo.name = "phone.bank.FpsPayment";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("hk.com.hkicl"), bank);
        PackageInfo heritage = new PackageInfo();
        heritage.packageName = "org.lorvelia.heritage";
        heritage.applicationInfo = new ApplicationInfo();
        heritage.applicationInfo.packageName = heritage.packageName;
        shadowOf(app.getPackageManager()).installPackage(heritage);
        ComponentName heritageMain = new ComponentName(heritage.packageName, heritage.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(heritageMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(heritageMain, launcher);
        try {
            tasks.launchApp();
        } catch (Throwable t) {
            out.println("phone: starting the app failed:");
            t.printStackTrace(out);
        }
        settle();
        bootSplash();
        out.println("> " + where());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                execute(line);
            } catch (Throwable t) {
                out.println("phone: \"" + line + "\" failed:");
                t.printStackTrace(out);
            }
            settle();
            out.println("> " + where());
        }
        out.flush();
    }

    private void execute(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String command = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        Activity top = tasks.top();
        switch (command) {
            case "show":
                if (top == null) {
                    out.println("(home screen: no screen of the app is open)");
                } else {
                    screen.show(top);
                }
                device.show();
                if (tasks.otherApp() != null) {
                    out.println("other app: " + Tasks.describe(tasks.otherApp().intent)
                            + (tasks.otherApp().requestCode >= 0 ? " (reply CODE [URI] [key=value ...], or back)" : " (back)"));
                }
                showPermissions();
                break;
            case "activity":
                out.println(top == null ? "(home screen)" : top.getClass().getName());
                break;
            case "tap":
                if (tasks.otherApp() != null) {
                    out.println("tap: another app is on top: reply for it, or back");
                } else if (tasks.pendingPermissions() != null) {
                    if (rest.equalsIgnoreCase("Allow") || rest.equalsIgnoreCase("Deny")) {
                        tasks.answerPermissions(rest.equalsIgnoreCase("Allow"));
                    } else {
                        out.println("tap: the permission dialog is on top: tap Allow or Deny");
                    }
                } else if (needScreen(top, rest)) {
                    screen.tap(top, rest);
                }
                break;
            case "hold":
                if (needScreen(top, rest)) {
                    screen.hold(top, rest);
                }
                break;
            case "type": {
                String[] args = rest.split("\\s+", 2);
                if (needScreen(top, args[0])) {
                    screen.type(top, args[0], args.length > 1 ? args[1] : "");
                }
                break;
            }
            case "pull":
                if (needScreen(top, rest)) {
                    screen.pull(top, rest);
                }
                break;
            case "back":
                if (tasks.pendingPermissions() != null) {
                    tasks.answerPermissions(false);
                } else if (tasks.otherApp() != null) {
                    tasks.leaveOtherApp(Activity.RESULT_CANCELED, null);
                } else if (device.backOnPrompt()) {
                    out.println("back: the fingerprint prompt was cancelled");
                } else if (top != null && !screen.backOnOverlay(top)) {
                    tasks.back();
                }
                break;
            case "wait":
                waitFor(rest.isEmpty() ? 1 : Double.parseDouble(rest));
                break;
            case "open":
                open(rest);
                break;
            case "js":
                if (needScreen(top, rest)) {
                    js(top, rest);
                }
                break;
            case "scan":
                if (needScreen(top, rest)) {
                    device.scan(top, rest);
                }
                break;
            case "gps": {
                String[] args = rest.split("\\s+");
                if (args.length != 2) {
                    out.println(USAGE);
                } else {
                    device.gps(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
                }
                break;
            }
            case "finger":
                device.finger("ok".equals(rest));
                break;
            case "reply":
                reply(rest);
                break;
            case "png":
                if (needScreen(top, rest)) {
                    screen.png(top, rest);
                }
                break;
            default:
                out.println(USAGE);
        }
    }

    private void showPermissions() {
        Tasks.PermissionRequest request = tasks.pendingPermissions();
        if (request != null) {
            out.println("system dialog (permission):");
            out.println("  - TextView \"Allow " + request.caller.getClass().getSimpleName() + " to use "
                    + request.asked + "?\"");
            out.println("  - Button \"Allow\"");
            out.println("  - Button \"Deny\"");
        }
    }

    private boolean needScreen(Activity top, String argument) {
        if (top == null) {
            out.println("(home screen: no screen of the app is open)");
            return false;
        }
        if (argument.isEmpty()) {
            out.println(USAGE);
            return false;
        }
        return true;
    }

    /** Lets real time pass on the phone's clock, bringing up whatever the app starts meanwhile. */
    private void waitFor(double seconds) throws InterruptedException {
        long steps = Math.max(1, Math.round(seconds * 1000 / STEP_MILLIS));
        for (long i = 0; i < steps; i++) {
            Thread.sleep(STEP_MILLIS);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            } catch (Throwable t) {
                out.println("phone: the app's main thread threw:");
                t.printStackTrace(out);
            }
            afterIdle();
        }
    }

    /**
     * Lets the launcher activity run, as the phone shows it, until the app moves on to another
     * screen or asks something (a dialog, a permission), at most BOOT_SECONDS.
     */
    private void bootSplash() throws InterruptedException {
        String first = where();
        for (int i = 0; i < BOOT_SECONDS * 10 && where().equals(first); i++) {
            waitFor(0.1);
        }
    }

    /**
     * Runs the main looper, a frame at a time so that screens lay out, until idle and brings up
     * what the app started.
     */
    private void settle() {
        // At most 4 × SETTLE_FRAMES = 24 frames of 17 ms, 408 ms of looper time; work still queued
        // after that waits for the next command, where a phone keeps running it.
        for (int round = 0; round < 4 * SETTLE_FRAMES; round++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            } catch (Throwable t) {
                out.println("phone: the app's main thread threw:");
                t.printStackTrace(out);
            }
            afterIdle();
            if (round >= SETTLE_FRAMES && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    private void afterIdle() {
        try {
            tasks.dispatch();
            web.pump();
            device.afterIdle();
        } catch (Throwable t) {
            out.println("phone: bringing up the app's components failed:");
            t.printStackTrace(out);
        }
        int count = ShadowToast.shownToastCount();
        if (count != toastCount) {
            toastCount = count;
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** "open Name k=v k:bool=true k:int=3": an explicit intent into the app, in a new task. */
    private void open(String rest) throws PackageManager.NameNotFoundException {
        String[] args = rest.split("\\s+");
        if (args[0].isEmpty()) {
            out.println(USAGE);
            return;
        }
        String className = activityClass(args[0]);
        if (className == null) {
            out.println("open: the manifest declares no activity \"" + args[0] + "\"");
            return;
        }
        Intent intent = new Intent().setClassName(app.getPackageName(), className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (putExtras(intent, args, 1)) {
            app.startActivity(intent);
        }
    }

    /** Extras key=value, key:bool=true, key:int=3 from args[from] on; false after a bad one. */
    private boolean putExtras(Intent intent, String[] args, int from) {
        for (int i = from; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                out.println("extras are key=value, key:bool=true or key:int=3, not \"" + args[i] + "\"");
                return false;
            }
            String key = args[i].substring(0, eq);
            String value = args[i].substring(eq + 1);
            if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return true;
    }

    /**
     * "reply CODE [URI] [extras]": the other app on top finishes. CODE is ok, canceled or a
     * number; a URI (it has a ':' before any '=') becomes the result's data.
     */
    private void reply(String rest) {
        if (tasks.otherApp() == null || tasks.otherApp().requestCode < 0) {
            out.println("reply: no other app on top was asked for a result (back leaves one)");
            return;
        }
        String[] args = rest.split("\\s+");
        int code;
        if (args[0].equalsIgnoreCase("ok")) {
            code = Activity.RESULT_OK;
        } else if (args[0].equalsIgnoreCase("canceled") || args[0].equalsIgnoreCase("cancelled")) {
            code = Activity.RESULT_CANCELED;
        } else {
            try {
                code = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                out.println(USAGE);
                return;
            }
        }
        Intent data = new Intent();
        int from = 1;
        if (args.length > 1 && args[1].indexOf(':') > 0
                && (args[1].indexOf('=') < 0 || args[1].indexOf(':') < args[1].indexOf('='))) {
            data.setData(Uri.parse(args[1]));
            from = 2;
        }
        if (putExtras(data, args, from)) {
            out.println("reply: " + args[0] + (data.getData() != null ? " " + data.getData() : ""));
            tasks.leaveOtherApp(code, data);
        }
    }

    /**
     * "js NAME.METHOD ARG...": the page's script calls an interface the app added to the web view
     * on the screen. The values are words, 'quoted' or "quoted" text, or a (literal, ...) list.
     */
    private void js(Activity top, String rest) {
        Matcher call = Pattern.compile("^([A-Za-z_$][\\w$]*)\\.([A-Za-z_$][\\w$]*)\\s*(.*)$").matcher(rest);
        if (!call.matches()) {
            out.println(USAGE);
            return;
        }
        PhoneWebView page = screen.pageWith(top, call.group(1));
        if (page == null) {
            out.println("js: no page on the screen has an interface \"" + call.group(1) + "\"");
            return;
        }
        String values = call.group(3).trim();
        List<Object> args = new ArrayList<>();
        if (values.startsWith("(")) {
            if (WebPages.parseArguments(values, 1, args) < 0) {
                out.println("js: the values are not literals: " + values);
                return;
            }
        } else {
            Matcher word = Pattern.compile("'([^']*)'|\"([^\"]*)\"|(\\S+)").matcher(values);
            while (word.find()) {
                args.add(word.group(1) != null ? word.group(1) : word.group(2) != null ? word.group(2) : word.group(3));
            }
        }
        web.call(page, call.group(1), call.group(2), args);
    }

    private String activityClass(String name) throws PackageManager.NameNotFoundException {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        return null;
    }

    private String where() {
        Activity top = tasks.top();
        String permission = (tasks.pendingPermissions() != null ? " + permission dialog" : "")
                + (device.promptShowing() ? " + fingerprint prompt" : "")
                + (tasks.otherApp() != null ? " + other app" : "");
        if (top == null) {
            return "(home screen)" + permission;
        }
        String overlay = screen.overlayKind(top);
        return top.getClass().getSimpleName() + (overlay != null ? " + " + overlay : "") + permission;
    }
}
