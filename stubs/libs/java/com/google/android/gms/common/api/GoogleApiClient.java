/*
 * Stand-in for Google Play services (not served without the Play services app):
 * a client that "connects" at once (onConnected is posted to the main looper) and hands its
 * Context to the stand-in APIs, which work on the framework services.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract Context getContext();

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {

        private final Context context;
        private final List<Api<?>> apis = new ArrayList<Api<?>>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            if (api == null) {
                throw new NullPointerException("Api must not be null");
            }
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            return new LocalClient(context, apis, callbacks);
        }
    }

    private static final class LocalClient extends GoogleApiClient {

        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        private final Context context;
        private final List<Api<?>> apis;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private int state = DISCONNECTED;

        private final Runnable deliverConnected = new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                state = CONNECTED;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        };

        LocalClient(Context context, List<Api<?>> apis, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.apis = Collections.unmodifiableList(new ArrayList<Api<?>>(apis));
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        @Override
        public void connect() {
            if (state != DISCONNECTED) {
                return;
            }
            // Connecting here always succeeds once the main looper runs the posted task, with no
            // Play services check, whereas the real client can fail when Play services are missing
            // or out of date.
            state = CONNECTING;
            mainHandler.post(deliverConnected);
        }

        @Override
        public void disconnect() {
            mainHandler.removeCallbacks(deliverConnected);
            state = DISCONNECTED;
        }

        @Override
        public boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public String toString() {
            return "GoogleApiClient{apis=" + apis.size() + ", state=" + state + "}";
        }
    }
}
