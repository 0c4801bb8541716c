// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterfaceImpl (the served Cordova builds take an
// androidx activity, this app passes its own support-v7 one); only the members this app calls or overrides.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.ExecutorService;

/**
 * Host side of the plug-ins: keeps the activity, the thread pool and the plug-ins waiting for an
 * activity or permission result. The activity hands those results back through onActivityResult
 * and onRequestPermissionResult.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    protected final Activity activity;
    protected final ExecutorService threadPool;
    protected PluginManager pluginManager;
    protected CordovaPlugin activityResultCallback;
    protected CordovaPlugin permissionResultCallback;

    public CordovaInterfaceImpl(Activity activity, ExecutorService threadPool) {
        this.activity = activity;
        this.threadPool = threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionResultCallback = plugin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Called once the web view's plug-in manager exists.
     */
    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * Hands an activity result to the plug-in that started the activity.
     *
     * @return false when no plug-in waits for a result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    /**
     * Hands a permission result to the plug-in that asked for it.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        CordovaPlugin callback = permissionResultCallback;
        permissionResultCallback = null;
        if (callback != null) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
