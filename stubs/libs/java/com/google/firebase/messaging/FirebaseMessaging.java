/*
 * Stand-in for Firebase Cloud Messaging (the push service is not served here): getToken answers
 * with this install's registration token, made once at random and kept in the app's
 * SharedPreferences ("firebase_standin"); no messages are ever delivered.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final String PREFS_NAME = "firebase_standin";
    private static final String KEY_TOKEN = "registration_token";

    private static final Object LOCK = new Object();
    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException when FirebaseApp.initializeApp has not been called. */
    public static FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (LOCK) {
            if (instance == null || instance.app != app) {
                instance = new FirebaseMessaging(app);
            }
            return instance;
        }
    }

    public Task<String> getToken() {
        try {
            // The task is already complete on return, on the caller's thread; Firebase completes
            // it later, after asking its servers.
            return Tasks.forResult(readOrCreateToken());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private String readOrCreateToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (LOCK) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    /** Shaped like an FCM token: an installation id, a colon, then the registration part. */
    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] installationId = new byte[16];
        byte[] registration = new byte[100];
        random.nextBytes(installationId);
        random.nextBytes(registration);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(installationId, flags) + ":APA91b" + Base64.encodeToString(registration, flags);
    }
}
