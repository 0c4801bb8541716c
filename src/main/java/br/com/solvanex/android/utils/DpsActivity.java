package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import javax.inject.Inject;

import org.apache.cordova.CordovaInterfaceImpl;

/**
 * Base of the app's activities: tells whether the activity is resumed or stopped, reports
 * upside-down turns of the device, and routes activity and permission results back to the
 * Cordova plug-in host that asked for them.
 */
public class DpsActivity extends AppCompatActivity {

    @Inject
    static SignalFactory _signalFactory;

    private boolean _isActivityResumed = false;
    private boolean _isActivityStopped = true;

    private final SignalFactory.SignalImpl<Void> _deviceFlippedSignal = _signalFactory.createSignal();
    private int _lastRotation = -1;

    /**
     * Plug-in hosts waiting for a result, by request code.
     */
    private final SparseArray<CordovaInterfaceImpl> _activityResultRequesters = new SparseArray<CordovaInterfaceImpl>();
    private final SparseArray<CordovaInterfaceImpl> _permissionRequesters = new SparseArray<CordovaInterfaceImpl>();

    /**
     * A turn by 180 degrees keeps the configuration (landscape stays landscape), so the activity is
     * not recreated and only the display's rotation tells of it.
     */
    private final DisplayManager.DisplayListener _displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (_lastRotation != -1 && Math.abs(rotation - _lastRotation) == 2) {
                _deviceFlippedSignal.dispatch(null);
            }
            _lastRotation = rotation;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        _isActivityStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isActivityResumed = true;
        _lastRotation = getWindowManager().getDefaultDisplay().getRotation();
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(_displayListener, null);
    }

    @Override
    protected void onPause() {
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(_displayListener);
        _isActivityResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        _isActivityStopped = true;
        super.onStop();
    }

    public boolean isActivityResumed() {
        return _isActivityResumed;
    }

    public boolean isActivityStopped() {
        return _isActivityStopped;
    }

    /**
     * Fires when the device is turned upside down without a configuration change.
     */
    public Signal<Void> getDeviceFlippedSignal() {
        return _deviceFlippedSignal;
    }

    /**
     * Starts an activity for a plug-in; the result goes back to the requester.
     */
    public void startActivityForResult(CordovaInterfaceImpl requester, Intent intent, int requestCode, Bundle options) {
        _activityResultRequesters.put(requestCode, requester);
        startActivityForResult(intent, requestCode, options);
    }

    /**
     * Asks for permissions for a plug-in; the answer goes back to the requester.
     */
    public void requestPermissions(CordovaInterfaceImpl requester, String[] permissions, int requestCode) {
        _permissionRequesters.put(requestCode, requester);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CordovaInterfaceImpl requester = _activityResultRequesters.get(requestCode);
        if (requester != null) {
            _activityResultRequesters.remove(requestCode);
            requester.onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CordovaInterfaceImpl requester = _permissionRequesters.get(requestCode);
        if (requester != null) {
            _permissionRequesters.remove(requestCode);
            requester.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
