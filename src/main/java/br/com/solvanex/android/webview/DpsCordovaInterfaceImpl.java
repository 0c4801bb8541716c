/*
 * Routes Cordova plugins' activity-for-result and permission requests through the DpsActivity from
 * the web-view context. The requesting plugin is recorded as the callback for the result.
 * onMessage returns null for every message.
 */
package br.com.solvanex.android.webview;

import android.content.Intent;

import br.com.solvanex.android.utils.DpsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Cordova interface that routes activity-for-result and permission requests through the DpsActivity.
 */
public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl
{
    private final DpsActivity _dpsActivity;

    public DpsCordovaInterfaceImpl(DpsWebViewContext dpsWebViewContext)
    {
        // Each instance made this way gives Cordova its own new cached thread pool.
        this(dpsWebViewContext, Executors.newCachedThreadPool());
    }

    public DpsCordovaInterfaceImpl(DpsWebViewContext dpsWebViewContext, ExecutorService threadPool)
    {
        super(dpsWebViewContext.getDpsActivity(), threadPool);
        _dpsActivity = dpsWebViewContext.getDpsActivity();
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode)
    {
        // The plugin is recorded before the activity starts so the result can reach it. If
        // starting throws, the callback is cleared so no plugin waits on a result, and the
        // exception is rethrown.
        this.setActivityResultCallback(command);

        try
        {
            _dpsActivity.startActivityForResult(this, intent, requestCode, null);
        }
        catch (RuntimeException e)
        {
            this.activityResultCallback = null;
            throw e;
        }
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission)
    {
        // A single permission is sent as a one-element array through the multi-permission path.
        String[] permissions = new String[]{permission};
        requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions)
    {
        // Only one permission callback is held, so a new request replaces the plugin from an
        // earlier unanswered one.
        this.permissionResultCallback = plugin;
        _dpsActivity.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public Object onMessage(String id, Object data)
    {
        return null;
    }
}
