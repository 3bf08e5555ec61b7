package com.lorvelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the phone's part while a test waits: runs the main looper with its clock, and runs the
 * services the app starts, keeping one instance of a service until it stops itself.
 */
public final class TestHost {
    private static ServiceController<? extends Service> sService;

    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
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
            sService.withIntent(intent).startCommand(0, 1);
        }
    }

    private TestHost() {
    }
}
