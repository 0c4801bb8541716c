/*
 * Full-screen paywall dialog for a single collection, which closes itself once the user signs in
 * or gains an entitlement covering that collection. showDialog passes only the collection id as an
 * argument under the "PaywallDialog" tag. onAttach injects the dependencies from the application
 * graph. onCreateDialog then reloads the collection, builds the PaywallView and subscribes two
 * handlers to the authentication and entitlement signals. onDestroyView removes both handlers, and
 * either handler dismisses the dialog when its condition holds.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Handles promotion for buying entitlements. Dismisses itself once the user
 * signs in or gets an entitlement for the collection.
 */
public class PaywallDialogFragment extends DialogFragment {

    /**
     * Show the dialog to buy the collection on the activity passed in
     *
     * @param activity
     * @param collection
     */
    public static void showDialog(Activity activity, Collection collection) {
        // A null activity yields a null manager, so the call does nothing.
        FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();

        if (fragmentManager != null) {
            // If a dialog with this tag already exists, the call does nothing, so repeated calls
            // never stack two paywalls.
            if (fragmentManager.findFragmentByTag("PaywallDialog") == null) {
                PaywallDialogFragment paywallDialog = new PaywallDialogFragment();

                Bundle bundle = new Bundle();
                // Only the id goes into the arguments, and the collection is reloaded in
                // onCreateDialog; collection must be non-null here.
                bundle.putString("collectionId", collection.getId());
                paywallDialog.setArguments(bundle);

                paywallDialog.show(fragmentManager, "PaywallDialog");
                // Running pending transactions at once puts the fragment under its tag
                // immediately, so an immediate second showDialog sees it and skips.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Dismiss the dialog on the activity passed in
     *
     * @param activity
     */
    public static void dismissDialog(Activity activity) {
        FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();

        if (fragmentManager != null) {
            // The cast assumes that whatever holds this tag is a DialogFragment.
            DialogFragment paywallDialog = (DialogFragment)fragmentManager.findFragmentByTag("PaywallDialog");

            if (paywallDialog != null) {
                paywallDialog.dismiss();
            }
        }
    }

    /**
     * These fields are package-private so the adapter can assign them; they are null until
     * onAttach runs.
     */
    @Inject ViewFactory _viewFactory;
    @Inject AuthenticationModel _authenticationModel;
    @Inject EntitlementService _entitlementService;
    @Inject DatabaseUtils _databaseUtils;

    private Collection _collection = null;
    private PaywallView _paywallView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the application context to be MainApplication. Injecting here, before
        // onCreateDialog, ensures the fields are set when the dialog is built.
        MainApplication application = (MainApplication)activity.getApplicationContext();
        application.getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing arguments bundle throws IllegalArgumentException, while a bundle without the
        // id throws IllegalStateException.
        if (bundle == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }
        String collectionId = bundle.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getCollection(collectionId);

        //Overwrite style of the dialog, setting the theme to make it fullscreen
        //We don't need to override the onCreateView()
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        // The loaded collection is passed twice, in the third and fourth argument positions.
        _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);

        // The handlers are registered only once the view exists, and onDestroyView removes them,
        // so every add has a matching remove.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        // The view's auth-state update runs after both handlers are registered.
        _paywallView.updateAuthenticationState();

        dialog.setContentView(_paywallView);

        Window window = dialog.getWindow();
        // ADJUST_PAN pans the window so that a focused input stays visible above the soft
        // keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //When touching outside of the dialog, then it will dismiss out
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Without removal, the signals would keep the handlers and, through them, this fragment
        // reachable after its view is gone.
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    }

    /**
     * Field initializers run at construction, before injection, but _authenticationModel is read
     * only when a change is dispatched.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
        new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
        {
            for (PropertyChange<AuthenticationModel> change : data)
            {
                // Only a change of the "isSignedIn" property while the model reports signed-in
                // triggers the dismissal; signing out leaves the dialog open.
                if (change.getPropertyName().equals("isSignedIn") &&
                    _authenticationModel.isSignedIn())
                {
                    // dismissAllowingStateLoss does not throw if the signal fires after the
                    // activity has saved its state, unlike dismiss().
                    dismissAllowingStateLoss();
                }
            }
        }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler =
        new Signal.Handler<List<String>>()
    {
        @Override
        public void onDispatch(List<String> data)
        {
            // _collection is null before onCreateDialog runs, and in that case entitlement changes
            // are ignored.
            if (_collection != null) {
                // For example, data ["a","b"] and product ids ["b","c"] share "b", so they are not
                // disjoint, the result is true and the dialog closes.
                boolean entitlementForCollection = !Collections.disjoint(data, _collection.getProductIds());

                if (entitlementForCollection) {
                    dismissAllowingStateLoss();
                }
            }
        }
    };

}
