// Stand-in for Google Play services' GoogleApiClient: connects at once, with no Play services app.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> disconnectHooks = new ArrayList<Runnable>();
    private boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Run on the next disconnect(); used by the location stand-in to drop its platform listeners. */
    public synchronized void addDisconnectHook(Runnable hook) {
        disconnectHooks.add(hook);
    }

    public void connect() {
        synchronized (this) {
            if (connected) return;
            connected = true;
        }
        // Calls onConnected at once on the calling thread, unlike the real client, whose connect()
        // returns first and calls back later.
        for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) c.onConnected(null);
    }

    public void disconnect() {
        List<Runnable> hooks;
        synchronized (this) {
            connected = false;
            hooks = new ArrayList<Runnable>(disconnectHooks);
            disconnectHooks.clear();
        }
        for (Runnable r : hooks) r.run();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        // Connecting never fails here, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        /**
         * The API is ignored and never required, unlike the real builder, whose build() throws
         * when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
