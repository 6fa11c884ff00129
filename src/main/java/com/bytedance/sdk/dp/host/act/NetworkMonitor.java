/*
 * Tracks the device's network type and passes each change to the listeners. The connectivity
 * receiver is registered only when a listener is added and none is registered yet, and it is
 * unregistered when the last listener leaves. The receiver calls onChanged, which swaps lastType
 * under the class lock and then notifies the listeners outside it.
 */
package com.bytedance.sdk.dp.host.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's connectivity while any page listens: the first listener registers a
 * receiver for connectivity changes, the last one to leave unregisters it. Each change of the
 * network type is passed to every listener with the type before and after.
 */
public final class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";
    /**
     * Copy-on-write, so onChanged can walk the listeners without the lock while register and
     * unregister change them.
     */
    private static final CopyOnWriteArrayList<NetworkListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;
    private static int lastType = NetworkUtils.TYPE_NONE;

    private NetworkMonitor() {
    }

    public static synchronized void register(NetworkListener listener) {
        // A new listener is added even when a receiver already exists; only the first one goes on
        // to register.
        if (listener == null || !LISTENERS.addIfAbsent(listener) || receiver != null) {
            return;
        }
        Context context = InnerManager.getContext();
        if (context == null) {
            return;
        }
        // Baseline taken before registering, so a broadcast that reports the current type is
        // dropped by onChanged.
        lastType = NetworkUtils.getNetworkType(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onChanged(NetworkUtils.getNetworkType(context));
            }
        };
        try {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            LG.e(TAG, "network receiver not registered", e);
            // Cleared so a later register retries; the listener stays in the list.
            receiver = null;
        }
    }

    public static synchronized void unregister(NetworkListener listener) {
        // Goes on only when this removal empties the list and a receiver is registered.
        if (listener == null || !LISTENERS.remove(listener) || !LISTENERS.isEmpty() || receiver == null) {
            return;
        }
        try {
            InnerManager.getContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LG.e(TAG, "network receiver not unregistered", e);
        }
        // Cleared even if unregistering threw, so the next register makes a new receiver.
        receiver = null;
    }

    private static void onChanged(int type) {
        int old;
        synchronized (NetworkMonitor.class) {
            // Same type twice, e.g. 1 then 1, is not reported.
            if (type == lastType) {
                return;
            }
            old = lastType;
            lastType = type;
        }
        LG.d(TAG, "network changed: " + old + " -> " + type);
        for (NetworkListener listener : LISTENERS) {
            listener.onNetworkChanged(old, type);
        }
    }
}
