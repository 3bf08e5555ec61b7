package com.lorvelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the phone's part while a test waits: runs the main looper with its clock, and runs the
 * services the app starts, keeping one instance of a service until it stops itself.
 */
public final class TestHost {
    /**
     * The one running service; replaced when it stopped itself, belongs to an earlier test's app,
     * or a start names another class.
     */
    private static ServiceController<? extends Service> sService;

    /**
     * After each test, lets the work the app left running in the background (Volley requests,
     * data pulls, the stand-in server's replies) finish and be delivered while that test's app is
     * still up. Robolectric keeps the app's threads and its static provider table across tests, so
     * a late reply would otherwise land in the next test's app.
     */
    public static final class Settled extends ExternalResource {
        @Override
        protected void after() {
            // Gives up after 15 s; otherwise needs 10 quiet checks in a row, each after a 20 ms
            // step, so at least 200 ms with no busy thread.
            long end = System.currentTimeMillis() + 15000;
            int quiet = 0;
            while (quiet < 10 && System.currentTimeMillis() < end) {
                // One busy check starts the count again.
                quiet = backgroundBusy() ? 0 : quiet + 1;
                step();
            }
        }

        /**
         * True while another thread is running (not waiting for work) in the app's, Volley's or
         * the stand-in server's code; the server's socket front waits in reads and is left out.
         */
        private static boolean backgroundBusy() {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                Thread.State state = thread.getKey().getState();
                // Waiting, sleeping, new and finished threads count as idle, as does the test
                // thread itself.
                if (thread.getKey() == Thread.currentThread()
                        || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                    continue;
                }
                boolean busy = false;
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    // A RequestLineFront frame anywhere in the stack marks the whole thread idle,
                    // even if app frames sit above it.
                    if (name.startsWith("standin.RequestLineFront")) {
                        busy = false;
                        break;
                    }
                    busy |= name.startsWith("com.lorvelia.") || name.startsWith("standin.")
                            || name.startsWith("com.android.volley.");
                }
                if (busy) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void runUntil(BooleanSupplier done) {
        // 30 s of wall-clock time, checked before each step.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
        }
    }

    /** 20 ms of the phone's life: started services run, the main looper and real time move on. */
    private static void step() {
        runStartedServices();
        // idleFor moves the paused main looper's clock on; the sleep gives real background threads
        // time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
        // Started service intents must name their component, or getComponent() gives null and this
        // throws.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (sService == null || sService.get().getApplication() != RuntimeEnvironment.getApplication()
                    || shadowOf(sService.get()).isStoppedBySelf()
                    || !sService.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    sService = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every start is delivered with flags 0 and start id 1.
            sService.withIntent(intent).startCommand(0, 1);
        }
    }

    private TestHost() {
    }
}
