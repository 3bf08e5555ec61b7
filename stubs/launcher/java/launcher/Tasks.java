// Stand-in for the phone's activity and service managers: it brings up the activities and
// services the app asks for, keeps the back stack and delivers activity results, as Android does.
// It holds no app logic.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tasks {
    private static final int RESUMED = 0;
    private static final int PAUSED = 1;
    private static final int STOPPED = 2;

    /** One activity on the back stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        /** The intent as the app started it: the key Robolectric keeps its request code under. */
        final Intent startIntent;
        final int requestCode;
        final Activity caller;
        int state = STOPPED;

        Entry(ActivityController<? extends Activity> controller, Intent startIntent, int requestCode,
                Activity caller) {
            this.controller = controller;
            this.activity = controller.get();
            this.startIntent = startIntent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /** The system's permission dialog, asked by an activity through requestPermissions. */
    static final class PermissionRequest {
        final Activity caller;
        final Intent intent;
        final String[] names;
        final int[] results;
        final List<String> asked = new ArrayList<>();

        PermissionRequest(Activity caller, Intent intent, String[] names) {
            this.caller = caller;
            this.intent = intent;
            this.names = names;
            this.results = new int[names.length];
        }
    }

    /** Another app's screen, started by the app (for a result when requestCode is 0 or more). */
    static final class OtherApp {
        final Activity caller;
        final Intent intent;
        final int requestCode;

        OtherApp(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application app;
    private final PrintStream out;
    /**
     * A single back stack holds every activity, and only the intent flags handled in start are
     * read. Android keeps separate tasks and also honours the manifest's launchMode and task
     * affinity.
     */
    private final List<Entry> stack = new ArrayList<>();
    private final List<PermissionRequest> permissionRequests = new ArrayList<>();
    private final List<OtherApp> otherApps = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;

    Tasks(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
    }

    /** The activity on top of the back stack, or null when no screen of the app is open. */
    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The home screen's tap on the app's icon: the manifest's launcher activity in a new task. */
    void launchApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        // A second tap while the app's screens are open pushes another instance of the launcher
        // activity on top. On Android, the icon instead brings the existing task to the front.
        app.startActivity(launch);
        dispatch();
    }

    /** Android's back key for the screen itself. */
    void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
    }

    /**
     * Brings up what the app asked for since the last call: services started or stopped,
     * activities started (for a result too), activities that finished.
     */
    void dispatch() {
        // Work still pending after fifty rounds waits for the next call, whereas Android has no
        // such limit.
        for (int round = 0; round < 50; round++) {
            boolean changed = reapServices();
            changed |= startServices();
            changed |= startActivities();
            changed |= reapActivities();
            if (!changed) {
                return;
            }
        }
    }

    private boolean startActivities() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean any = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            // Robolectric keeps every start in both lists: keep the plain one in step.
            shadowApp.getNextStartedActivity();
            any = true;
            try {
                start(started.intent, started.requestCode);
            } catch (Throwable t) {
                out.println("phone: starting " + started.intent + " failed:");
                t.printStackTrace(out);
            }
        }
        return any;
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            askPermissions(caller.activity, intent);
            return;
        }
        ComponentName component = resolveActivity(intent);
        // An intent that no activity resolves is treated as another app's screen, whereas Android
        // throws ActivityNotFoundException from startActivity.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external(intent);
            if (caller != null) {
                // Another app's screen covers the app until the user replies for it or goes back.
                otherApps.add(new OtherApp(caller.activity, intent, requestCode));
                if (caller.state == RESUMED) {
                    caller.controller.pause();
                    caller.state = PAUSED;
                }
                if (caller.state == PAUSED) {
                    caller.controller.stop();
                    caller.state = STOPPED;
                }
                out.println("other app: on top of the app; back returns"
                        + (requestCode >= 0 ? ", \"reply CODE [URI] [key=value ...]\" answers for it" : ""));
            }
            return;
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName(), false,
                Tasks.class.getClassLoader()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1), false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.getClass() == cls) {
                    found = i;
                    break;
                }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) {
                    remove(stack.get(stack.size() - 1), false);
                }
                Entry existing = stack.get(found);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.newIntent(intent);
                    bringForward(existing);
                    return;
                }
                remove(existing, false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && caller != null
                && caller.activity.getClass() == cls) {
            if (caller.state == RESUMED) {
                caller.controller.pause();
            }
            caller.controller.newIntent(intent);
            caller.controller.resume();
            caller.state = RESUMED;
            return;
        }

        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.state == RESUMED) {
            previous.controller.pause();
            previous.state = PAUSED;
        }
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), intent, requestCode,
                previous == null ? null : previous.activity);
        stack.add(entry);
        try {
            entry.controller.setup();
            entry.state = RESUMED;
        } catch (Throwable t) {
            out.println("phone: " + cls.getSimpleName() + " crashed while starting:");
            t.printStackTrace(out);
            stack.remove(entry);
            if (previous != null && stack.contains(previous)) {
                bringForward(previous);
            }
            return;
        }
        if (previous != null && previous.state == PAUSED) {
            previous.controller.stop();
            previous.state = STOPPED;
        }
    }

    /** Another app's screen on top of the app, or null. */
    OtherApp otherApp() {
        return otherApps.isEmpty() ? null : otherApps.get(otherApps.size() - 1);
    }

    /**
     * The other app on top closes: with a result for the screen that asked for one, then the
     * app's top screen comes back, as Android does.
     */
    void leaveOtherApp(int resultCode, Intent data) {
        OtherApp other = otherApps.remove(otherApps.size() - 1);
        if (other.requestCode >= 0 && !other.caller.isDestroyed()) {
            shadowOf(other.caller).receiveResult(other.intent, resultCode, data);
        }
        if (otherApps.isEmpty() && !stack.isEmpty()) {
            bringForward(stack.get(stack.size() - 1));
        }
    }

    /** The permission dialog on top of the screen, or null. */
    PermissionRequest pendingPermissions() {
        return permissionRequests.isEmpty() ? null : permissionRequests.get(0);
    }

    /**
     * As the system does: permissions already granted are granted again, permissions the manifest
     * does not declare are denied, the others are put to the user in the permission dialog.
     */
    private void askPermissions(Activity caller, Intent intent) throws PackageManager.NameNotFoundException {
        String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        PermissionRequest request = new PermissionRequest(caller, intent, names == null ? new String[0] : names);
        String[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> declaredList = declared == null ? new ArrayList<>() : Arrays.asList(declared);
        for (int i = 0; i < request.names.length; i++) {
            String name = request.names[i];
            if (app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                request.results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                request.results[i] = PackageManager.PERMISSION_DENIED;
                if (declaredList.contains(name) && !request.asked.contains(name)) {
                    request.asked.add(name);
                }
            }
        }
        if (request.asked.isEmpty()) {
            deliverPermissions(request);
            return;
        }
        permissionRequests.add(request);
        out.println("permission: " + caller.getClass().getSimpleName() + " asks for " + request.asked
                + ": tap Allow or Deny");
    }

    /** The user's answer in the permission dialog. */
    void answerPermissions(boolean allow) {
        PermissionRequest request = permissionRequests.remove(0);
        if (allow) {
            shadowOf(app).grantPermissions(request.asked.toArray(new String[0]));
            for (int i = 0; i < request.names.length; i++) {
                if (request.asked.contains(request.names[i])) {
                    request.results[i] = PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        out.println("permission: " + (allow ? "allowed " : "denied ") + request.asked);
        deliverPermissions(request);
    }

    private void deliverPermissions(PermissionRequest request) {
        if (request.caller.isDestroyed()) {
            return;
        }
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, request.results);
        shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private ComponentName resolveActivity(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private void external(Intent intent) {
        out.println("external: " + describe(intent));
    }

    /** An intent for another app, as the phone prints it: action, data or type, target, extras. */
    static String describe(Intent intent) {
        StringBuilder line = new StringBuilder().append(intent.getAction());
        if (intent.getData() != null) {
            line.append(' ').append(intent.getData());
        } else if (intent.getType() != null) {
            line.append(' ').append(intent.getType());
        }
        if (intent.getComponent() != null) {
            line.append(' ').append(intent.getComponent().flattenToShortString());
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (inner != null) {
            line.append(" (").append(inner.getAction());
            if (inner.getData() != null) {
                line.append(' ').append(inner.getData());
            }
            line.append(')');
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (!(value instanceof Intent)) {
                    line.append(' ').append(Intent.EXTRA_TEXT.equals(key) ? "text" : key).append('=').append(value);
                }
            }
        }
        return line.toString();
    }

    private boolean reapActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity.isFinishing() || entry.activity.isDestroyed()) {
                remove(entry, true);
                // One at a time: a screen resumed here that finishes and starts another stays
                // until that one has started, as on Android.
                return true;
            }
        }
        return false;
    }

    /**
     * Takes an activity off the stack as Android does when it finishes: pause it, hand its
     * result to the caller, resume the one below if it was on top, then stop and destroy it.
     */
    private void remove(Entry entry, boolean resumeBelow) {
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        try {
            if (!entry.activity.isDestroyed() && entry.state == RESUMED) {
                entry.controller.pause();
                entry.state = PAUSED;
            }
        } catch (Throwable t) {
            out.println("phone: pausing " + entry.activity.getClass().getSimpleName() + " failed:");
            t.printStackTrace(out);
        }
        if (entry.requestCode >= 0 && entry.caller != null && onStack(entry.caller)) {
            ShadowActivity finished = shadowOf(entry.activity);
            try {
                shadowOf(entry.caller).receiveResult(entry.startIntent, finished.getResultCode(),
                        finished.getResultIntent());
            } catch (Throwable t) {
                out.println("phone: delivering the result of " + entry.activity.getClass().getSimpleName()
                        + " failed:");
                t.printStackTrace(out);
            }
        }
        if (wasTop && resumeBelow && !stack.isEmpty()) {
            bringForward(stack.get(stack.size() - 1));
        }
        try {
            if (!entry.activity.isDestroyed()) {
                if (entry.state != STOPPED) {
                    entry.controller.stop();
                }
                entry.controller.destroy();
            }
        } catch (Throwable t) {
            out.println("phone: destroying " + entry.activity.getClass().getSimpleName() + " failed:");
            t.printStackTrace(out);
        }
        if (stack.isEmpty() && resumeBelow) {
            out.println("phone: the app's last screen closed; back on the home screen");
        }
    }

    private void bringForward(Entry entry) {
        if (entry.activity.isFinishing()) {
            return;
        }
        try {
            if (entry.state == STOPPED) {
                entry.controller.restart();
            }
            if (entry.state != RESUMED) {
                entry.controller.resume();
                entry.state = RESUMED;
            }
        } catch (Throwable t) {
            out.println("phone: resuming " + entry.activity.getClass().getSimpleName() + " failed:");
            t.printStackTrace(out);
        }
    }

    private boolean onStack(Activity activity) {
        for (Entry entry : stack) {
            if (entry.activity == activity) {
                return true;
            }
        }
        return false;
    }

    private boolean startServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean any = false;
        Intent intent;
        // A stopped service is destroyed at once even if clients are bound to it, whereas Android
        // keeps a bound service alive until they unbind.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            any = true;
            ComponentName component = resolveService(intent);
            ServiceController<? extends Service> controller =
                    component == null ? null : services.remove(component.getClassName());
            if (controller != null) {
                destroy(controller);
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            any = true;
            ComponentName component = resolveService(intent);
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // A service of another app is only printed and never run.
                out.println("external service: " + intent);
                continue;
            }
            try {
                ServiceController<? extends Service> controller = services.get(component.getClassName());
                if (controller == null) {
                    Class<? extends Service> cls = Class.forName(component.getClassName(), false,
                            Tasks.class.getClassLoader()).asSubclass(Service.class);
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(component.getClassName(), controller);
                }
                // The start id counts across all services, whereas Android numbers the starts of
                // each service separately; the flags passed are always 0.
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (Throwable t) {
                out.println("phone: service " + component.getShortClassName() + " failed:");
                t.printStackTrace(out);
            }
        }
        return any;
    }

    private ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Services that called stopSelf are destroyed, as Android does. */
    private boolean reapServices() {
        boolean any = false;
        Iterator<ServiceController<? extends Service>> it = services.values().iterator();
        while (it.hasNext()) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                destroy(controller);
                any = true;
            }
        }
        return any;
    }

    private void destroy(ServiceController<? extends Service> controller) {
        try {
            controller.destroy();
        } catch (Throwable t) {
            out.println("phone: destroying service " + controller.get().getClass().getSimpleName() + " failed:");
            t.printStackTrace(out);
        }
    }
}
