package br.com.solvanex.android.auth;

import android.content.Intent;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.controller.LoadAt;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.operation.SignInOperation;
import br.com.solvanex.android.operation.SignOutOperation;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A Model of authentication for the application. It exists primarily to provide UI elements the ability to start
 * sign-in and sign-out operations.
 */
@Singleton
public class AuthenticationModel implements OperationOwner {

    /**
     * Set once in the constructor. Every signed-in and authentication-enabled query delegates to
     * it.
     */
    private final AuthenticationProvider _authenticationProvider;

    @Inject
    OperationFactory _operationFactory;
    
    @Inject
    BackgroundExecutor _executor;

    @Inject
    PinManager _pinManager;

    @Inject
    DatabaseUtils _databaseUtils;

    @Inject
    SettingsService _settingsService;

    /**
     * A signal called when any public properties of the AuthenticationModel have changed. The datum of this signal is a
     * list of property changes to all the modified public properties on the model.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null) {
        // Every change of the current operation is republished as "currentStateChangingOperation",
        // the exact name AuthenticationHandler listens for.
        @Override
        protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {
            _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this,
                    "currentStateChangingOperation", oldOperation, newOperation));
        }
    };

    /**
     * A handler of changes to the AuthenticationProvider's state. Propagates the state change onwards.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        @Override
        public void onDispatch(final PropertyChange<AuthenticationProvider> datum) {
            // Provider property names are compared as strings, so a renamed property on the
            // provider side would silently skip these branches.
            if (datum.getPropertyName().equals("isAuthenticated")) {
                
                // Restricted content is only marked for updates when not in preview mode.
                if (!_settingsService.isPreview()) {
                    // The new value is unboxed here and again below, so the provider must send a
                    // non-null Boolean for "isAuthenticated". In preview mode only the content
                    // marking is skipped.
                    if ((Boolean)datum.getNewValue() == true)
                    {
                        // We signed-in, so restricted content should be checked for updates.
                            markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
                    } else {
                        markRestrictedContentToForceAutoUpdate();
                    }
                }
                
                // The provider's "isAuthenticated" is republished under the model's own name
                // "isSignedIn", after content marking and before the sign-out navigation.
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn",
                        datum.getOldValue(), datum.getNewValue()));
                // Runs only on sign-out: non-entitled pins are dropped and the app restarts at the
                // publication's top-level content.
                if (!(Boolean)datum.getNewValue()) {
                    // Unpin all non-entitled content and return to the top level content.
                    _pinManager.unpinNonEntitledCollections();
                    
                    Publication publication = (Publication)MainApplication.getPublication().getCurrent();
                    CollectionElement topLevelContent = publication.getTopLevelContent();
                    LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, Integer.valueOf(topLevelContent.getId()));
                    Intent i = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
                    i.putExtra("load_at", loadAt);
                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TASK requires it and removes the existing activities, leaving only the
                    // new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainApplication.getAppContext().startActivity(i);
                }
            } else if (datum.getPropertyName().equals("isAuthenticationEnabled")) {
                // "isAuthenticationEnabled" is republished as "hasAuthentication", matching this
                // model's getter name.
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication",
                        datum.getOldValue(), datum.getNewValue()));
            }

        }
    };

    @Inject
    public AuthenticationModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        // Field initializers run before this body, so the handler is already non-null here.
        // Injected fields such as _settingsService are set only after the constructor returns, so
        // the handler depends on them being present by the first dispatch.
        _authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> stateChangingOperation) {
        _operationOwnerDelegate.registerOperation(stateChangingOperation);
    }

    @Override
    public void operationComplete(Operation<?> op) {
        _operationOwnerDelegate.operationComplete(op);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Returns the signal called after property updates are complete.
     */
    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * A non-blocking call to sign-in.
     * Returns the created operation, or null if another state changing operation is running or the operation
     * could not be started.
     */
    public SignInOperation signIn(String username, String password) {
        // Only one state-changing operation may be current; a second request returns null rather
        // than waiting or queueing.
        if (getCurrentStateChangingOperation() != null) {
            return null;
        }

        // The model is passed as the operation's owner, which is how it becomes the current
        // state-changing operation.
        SignInOperation op = _operationFactory.createSignIn(this, username, password);
        try {
            op.start(_executor);
            return op;
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            return null;
        }
    }

    /**
     * A non-blocking call to sign-out.
     * Returns the created operation, or null if another state changing operation is running or the operation
     * could not be started.
     */
    public SignOutOperation signOut() {
        if (getCurrentStateChangingOperation() != null) {
            return null;
        }

        SignOutOperation op = _operationFactory.createSignOut(this);

        try {
            op.start(_executor);
            return op;
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            return null;
        }

    }

    /**
     * Returns true if the user is authenticated, false otherwise.
     */
    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Returns true if we are authenticating by using a webView, as opposed to a native view that is part of the app.
     */
    public boolean isAuthenticationUsingWebView() {
        return _authenticationProvider.isAuthenticationUsingWebView();
    }

    /**
     * Returns true if authentication is enabled.
     */
    public boolean hasAuthentication() {
        return _authenticationProvider.isAuthenticationEnabled();
    }
    
    /**
     * Used when a user has logged out. Marks all restricted content to be force auto updated.
     */
    public void markRestrictedContentToForceAutoUpdate() {
        List<UnversionedReference> references =
                _databaseUtils.getAllUnversionedReferenceCollectionWithHash();

        // Each reference is persisted separately in the background; an empty list changes nothing.
        for(UnversionedReference<FilteredCollection> reference : references) {
            reference.setForceAutoUpdate(true);
            reference.backgroundPersist();
        }
    }
    
    /**
     * Used when a user has logged in. Marks all restricted content to try an auto visibility update and an
     * auto update.
     */
    public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate() {
        List<UnversionedReference> references = _databaseUtils
                .getAllUnversionedReferenceCollectionWithHash();
        for(UnversionedReference<FilteredCollection> reference : references) {
            // Unlike sign-out, sign-in only sets the "try" flags and does not force an update.
            reference.setTryAutoVisibilityUpdate(true);
            reference.setTryAutoUpdate(true);
            reference.backgroundPersist();
        }
    }
    
}
