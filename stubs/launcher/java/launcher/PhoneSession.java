// Stand-in for the phone: inside the Robolectric sandbox it starts the local stand-in server,
// points the app at it through the server-address setting, boots the app as Android would (the
// manifest's Application, then its launcher activity) and then acts as the screen and the finger,
// one command a line from standard input. It holds no app logic and passes no gate.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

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

import standin.StandInServer;

/**
 * Commands, one a line, until the end of standard input:
 * <pre>
 * show                          the current screen: activity, then each visible view's id and text
 * tap ID|TEXT                   tap a view (by id name, else exact text, else part of its text)
 * type ID TEXT                  put TEXT into a text field
 * pull ID|TEXT                  drag down from a view (pull to refresh)
 * back                          the back key
 * wait SECONDS                  let time pass (network replies arrive, animations run)
 * open ACTIVITY [k=v k:bool=true k:int=3 ...]   start an activity by intent, as the system would
 * png FILE                      save a screenshot
 * activity                      the current activity's class name
 * </pre>
 * After every command a line "&gt; Activity" says where the user is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {
    /** The app's server-address setting (see the README). */
    private static final String SERVER_PROPERTY = "lorvelia.server";
    private static final long STEP_MILLIS = 50;
    private static final int BOOT_SECONDS = 30;
    private static final long FRAME_MILLIS = 17;
    private static final int SETTLE_FRAMES = 6;
    private static final String USAGE = "commands: show | tap ID|TEXT | type ID TEXT | pull ID|TEXT | back | wait SECONDS"
            + " | open ACTIVITY [key=value key:bool=true key:int=3 ...] | png FILE | activity";

    private static StandInServer sServer;
    private static String sBaseUrl;

    private final PrintStream out = System.out;
    private Application app;
    private Tasks tasks;
    private Screen screen;
    private int toastCount;

    /**
     * Runs before Robolectric creates the Application, so the app reads the local address. With
     * -Dphone.server=off the stand-in server is not started and the address setting points at a
     * local port that nobody answers, as a phone sees a server that is down.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        if ("off".equals(System.getProperty("phone.server"))) {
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
        screen = new Screen(out);
        toastCount = ShadowToast.shownToastCount();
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
                showPermissions();
                break;
            case "activity":
                out.println(top == null ? "(home screen)" : top.getClass().getName());
                break;
            case "tap":
                if (tasks.pendingPermissions() != null) {
                    if (rest.equalsIgnoreCase("Allow") || rest.equalsIgnoreCase("Deny")) {
                        tasks.answerPermissions(rest.equalsIgnoreCase("Allow"));
                    } else {
                        out.println("tap: the permission dialog is on top: tap Allow or Deny");
                    }
                } else if (needScreen(top, rest)) {
                    screen.tap(top, rest);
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
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                out.println("open: extras are key=value, key:bool=true or key:int=3, not \"" + args[i] + "\"");
                return;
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
        app.startActivity(intent);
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
        String permission = tasks.pendingPermissions() != null ? " + permission dialog" : "";
        if (top == null) {
            return "(home screen)" + permission;
        }
        String overlay = screen.overlayKind(top);
        return top.getClass().getSimpleName() + (overlay != null ? " + " + overlay : "") + permission;
    }
}
