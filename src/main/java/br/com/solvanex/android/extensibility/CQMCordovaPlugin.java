/*
 * Base class for the Cordova plugins here. On initialize it reads the web view's underlying view,
 * and when that view is a DpsSystemWebView it keeps the view's context in _dpsWebViewContext for
 * subclasses. Otherwise it logs an error and the field stays null.
 */
package br.com.solvanex.android.extensibility;

import android.view.View;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.webview.DpsSystemWebView;
import br.com.solvanex.android.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CQMCordovaPlugin extends CordovaPlugin {

  /**
   * Null before initialize runs, or when the host view is not a DpsSystemWebView; subclasses must
   * check it before use.
   */
  protected DpsWebViewContext _dpsWebViewContext = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {

    View view = webView.getView();

    if (view instanceof DpsSystemWebView){
      _dpsWebViewContext = ((DpsSystemWebView)view).getDpsWebViewContext();
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. " +
               "Instead it returned %s", view);
    }
  }
}
