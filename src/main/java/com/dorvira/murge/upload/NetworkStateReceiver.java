/*
 * Keeps one static list of listeners and one receiver that is registered on the application
 * context for connectivity broadcasts. The receiver is created by the first addListener call that
 * finds an application context. Each broadcast recomputes the state with isConnected. Listeners
 * are called, from a snapshot of the list, only when that state differs from the last one seen.
 * removeListener only drops the listener and leaves the receiver registered.
 */
package com.dorvira.murge.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvira.mark2ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the device goes on or off line. The receiver registers itself on the
 * application context when the first listener is added.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void onConnectivityChanged(boolean connected);
    }

    private static final List<NetworkStateReceiverListener> listeners = new ArrayList<>();
    private static NetworkStateReceiver registeredReceiver;
    /**
     * Null until register runs. After that it holds the state seeded at registration or the last
     * state passed on, so onReceive can drop repeats.
     */
    private static Boolean lastConnected;

    /**
     * False when there is no ConnectivityManager or no active network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void addListener(NetworkStateReceiverListener listener) {
        synchronized (listeners) {
            // A listener added twice keeps one entry, so it is told once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Called outside the listeners lock. register is synchronized on the class, so concurrent
        // first adds still create only one receiver.
        register();
    }

    public static void removeListener(NetworkStateReceiverListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static synchronized void register() {
        Context context = MyApplication.getContext();
        // If the application context is not available yet, nothing is registered and a later
        // addListener tries again.
        if (registeredReceiver != null || context == null) {
            return;
        }
        // Seeded before registering, so a first broadcast that repeats the current state is
        // dropped.
        lastConnected = isConnected(context);
        registeredReceiver = new NetworkStateReceiver();
        context.getApplicationContext().registerReceiver(registeredReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isConnected(context);
        // Repeated broadcasts for the same state are not passed on.
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;

        // A copy is walked, because listeners may remove themselves from inside the callback.
        List<NetworkStateReceiverListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (NetworkStateReceiverListener listener : copy) {
            listener.onConnectivityChanged(connected);
        }
    }
}
