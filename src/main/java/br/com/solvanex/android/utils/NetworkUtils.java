package br.com.solvanex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connectivity state and its changes. Connectivity is watched for the whole life of the process,
 * because operation retries, the download pool size and push registration all react to it; the
 * network-changed signal carries the old and new NetworkInfo.
 */
@Singleton
public class NetworkUtils {
    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
    private final Set<Object> _monitors = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private NetworkInfo _lastNetworkInfo;

    private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkState();
        }
    };

    @Inject
    public NetworkUtils(Context context, ConnectivityManager connectivityManager, SignalFactory signalFactory) {
        _networkChangedSignal = signalFactory.createSignal();
        _connectivityManager = connectivityManager;
        _lastNetworkInfo = getActiveNetworkInfo();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Newer platforms want the export flag stated; system broadcasts still arrive.
            context.registerReceiver(_connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(_connectivityReceiver, filter);
        }
    }

    public boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    /**
     * Registers an object that depends on up-to-date network state (pinning); the state is checked
     * at once, so a change missed while nothing listened is dispatched now. Adding the same object
     * again changes nothing.
     */
    public void monitorNetworkState(Object monitor) {
        boolean added;
        synchronized (_monitors) {
            added = _monitors.add(monitor);
        }
        if (added) {
            checkNetworkState();
        }
    }

    public void stopMonitoringNetworkState(Object monitor) {
        synchronized (_monitors) {
            _monitors.remove(monitor);
        }
    }

    private NetworkInfo getActiveNetworkInfo() {
        return _connectivityManager == null ? null : _connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Dispatches the change only when connectivity or the network type differs from the last one seen.
     */
    private void checkNetworkState() {
        NetworkInfo newInfo = getActiveNetworkInfo();
        NetworkInfo oldInfo;
        synchronized (this) {
            oldInfo = _lastNetworkInfo;
            if (isSame(oldInfo, newInfo)) {
                return;
            }
            _lastNetworkInfo = newInfo;
        }
        DpsLog.d(DpsLogCategory.UTILS, "Network changed from %s to %s", oldInfo, newInfo);
        _networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(this, "network", oldInfo, newInfo, null));
    }

    private static boolean isSame(NetworkInfo a, NetworkInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isConnected() == b.isConnected() && a.getType() == b.getType() && a.getSubtype() == b.getSubtype();
    }
}
