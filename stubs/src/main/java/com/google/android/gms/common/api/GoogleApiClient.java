/** Stand-in for Google Play services' GoogleApiClient: connect() always succeeds, reporting onConnected on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        // isConnected() turns true at once here, before onConnected runs, unlike the real client,
        // which reports true only once connected.
        connected = true;
        main.post(() -> {
            if (connected) {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        /** Kept for the caller's sake only: a stand-in connection never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        /**
         * Ignored here, like the scope below; the real builder needs at least one API before
         * build().
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(callbacks));
        }
    }
}
