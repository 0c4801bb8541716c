/*
 * Holds the master accounts the signed-in user may preview and keeps them in step with a
 * permissions service and the local database. The constructor injects dependencies, creates the
 * refresh signal, listens for destroyed activities and loads stored accounts. refreshAccounts
 * fetches permissions on the background executor, filters publications and passes the result to
 * setAccounts. setAccounts carries over cached logo data, then clears and rewrites the table; the
 * refresh signal is then dispatched with the current list. showRevokeAccessPrompt caches one
 * dialog for one activity, and the destroyed-activity handler drops that cache.
 */
package br.com.solvanex.android.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.AmasParser;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
@Singleton
public class PreflightModel {

    @Inject
    AmasParser _amasParser;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    SettingsService _settingsService;

    /**
     * Static, and filled by PreflightModel$$StaticInjection rather than the member adapter; the
     * constructor dereferences it, so static injection must have run before the first instance is
     * built.
     */
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Volatile so a list written by setAccounts on the executor thread is seen by getAccounts and
     * isPublicationViewPermitted on other threads; null means no accounts are known, as after a
     * 404 or clearAccounts.
     */
    private volatile List<MasterAccount> _accounts = null;
    /**
     * True while a permissions request is in flight; refreshAccounts sets it with compareAndSet
     * and the worker resets it after dispatching.
     */
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;
    /**
     * Together with _activity, caches the revoke-access dialog for exactly one activity.
     */
    private AlertDialog _alertDialog = null;
    private Activity _activity = null;
    /** Forgets the activity and its dialog once that activity is destroyed. */
    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Compared by identity, so only the activity the dialog was built for clears the
            // cache; other activities being destroyed leave it alone.
            if (activity == _activity) {
                _activity = null;
                _alertDialog = null;
            }
        }
    };

    public PreflightModel() {
        // Injection comes first because the following lines use _entityFactory and the static
        // _signalFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _accountsListRefreshed = _signalFactory.createSignal();
        MainApplication.getApplication().getApplicationGraph().get(ActivityLifecycleService.class)
                .getActivityDestroyedSignal().add(_activityDestroyedHandler);

        // Seeds the list from what the entity factory returns for stored master accounts, so
        // getAccounts has data before the first refresh.
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    public List<MasterAccount> getAccounts() {
        return _accounts;
    }

    /**
     * When a request is already running this returns at once without dispatching; listeners get
     * the signal from the running request instead.
     */
    public void refreshAccounts() {
        // Don't start multiple calls to AMAS at once
        if (!_hasCalledForAmasPermission.compareAndSet(false, true)) {
            return;
        }

        final AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
        // The token is read on the calling thread and captured by the task, so the request uses
        // the token current at call time.
        final String token = ims.getAccessToken();

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Targets the permissions path under the configured auth endpoint with a
                    // bearer token and an API key header.
                    Request request = _httpUtils.createRequestBuilder()
                            .url(_settingsService.getAuthEndpoint() + "/permissions")
                            .addHeader("Authorization", "Bearer " + token)
                            .addHeader("x-dps-api-key", "YOUR_DPS_API_KEY")
                            .build();

                    // execute() blocks this worker thread; an IOException skips to the logging
                    // catch, leaves _accounts unchanged and still dispatches.
                    Response response = _httpUtils.getHttpClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    try {
                        if (response.isSuccessful()) {
                            ArrayList<MasterAccount> accounts = _amasParser.parsePermissionResponse(body.byteStream());

                            // Without master_admin, keep only publications that carry at least one producer permission
                            if (accounts != null) {
                                for (MasterAccount account : accounts) {
                                    List<PreflightPublication> publications = account.getPublications();
                                    // Sorts each account's publications in place by their natural
                                    // order before any filtering.
                                    Collections.sort(publications);

                                    // Accounts holding master_admin keep every publication. For
                                    // the others, a publication survives only if its permissions
                                    // share at least one entry with the producer list below. For
                                    // example, permissions [producer_preview] keep it, while an
                                    // empty list removes it.
                                    if (!account.getPermissions().contains("master_admin")) {
                                        final List<String> grantingPermissions = Arrays.asList("producer_content_add",
                                                "producer_content_delete",
                                                "producer_content_view",
                                                "producer_content_publish",
                                                "producer_preview",
                                                "producer_layout_add",
                                                "producer_layout_delete",
                                                "producer_layout_view",
                                                "producer_layout_publish");

                                        // The iterator's remove is used so entries can be dropped
                                        // while walking the list, which a for-each loop would
                                        // reject with ConcurrentModificationException.
                                        for (Iterator<PreflightPublication> iterator = publications.iterator(); iterator.hasNext(); ) {
                                                PreflightPublication publication = iterator.next();
                                            // If the permissions on the publication do not contain any of the known publication permissions, do not store that publication
                                            if (Collections.disjoint(publication.getPermissions(), grantingPermissions)) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            // Also reached when the parser returns null, which clears the stored
                            // accounts just as a 404 does.
                            setAccounts(accounts);
                        } else {
                            // A 404 clears the account list; any other error code only logs and
                            // keeps the previous list.
                            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                setAccounts(null);
                            }
                            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", response.code());
                        }
                    } finally {
                        // Closing the body releases the connection whether parsing succeeded or
                        // failed, or the response was an error.
                        if (body != null) {
                            body.close();
                        }
                    }
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                } catch (RuntimeException e) {
                    // Covers parser failures and a null body, which throws on byteStream(); either
                    // way the previous list stays.
                    DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to handle AMAS response");
                }

                // Dispatch happens after success and after any caught failure, so listeners learn
                // the request ended. The flag is cleared only after dispatch.
                _accountsListRefreshed.dispatch(_accounts);
                _hasCalledForAmasPermission.set(false);
            }
        });
    }

    /**
     * Matches ids across all accounts with String.equals. Returns false for a null id or a null or
     * empty list. Because refreshAccounts already dropped publications without producer
     * permissions, being present is enough.
     */
    public boolean isPublicationViewPermitted(String publicationId) {
        if (publicationId != null && _accounts != null && !_accounts.isEmpty()) {
            for (MasterAccount account : _accounts) {
                List<PreflightPublication> publications = account.getPublications();
                for (PreflightPublication publication : publications) {
                    if (publication.getId().equals(publicationId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void showRevokeAccessPrompt(Activity activity) {
        // Reuses the cached dialog only for the same activity, showing it again if it was
        // dismissed; any other activity gets a new dialog that replaces the cache.
        if (_alertDialog != null && Objects.equals(_activity, activity)) {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            _activity = activity;

            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(activity.getResources().getString(R.string.preflight_access_removed_title));
            builder.setMessage(activity.getResources().getString(R.string.preflight_access_removed_body));
            builder.setPositiveButton(R.string.alert_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clear saved orientation and publication
                            _preferencesService.setString("PreflightOrientation", null);
                            _preferencesService.setString("PreflightPublication", null);

                            // After the saved choices are cleared, a signed-out user is sent to
                            // login and a signed-in one to the drawer, both from the activity that
                            // showed the dialog.
                            if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
                                PreflightNavigator.goToLoginActivity(_activity);
                            } else {
                                PreflightNavigator.goToDrawerActivity(_activity);
                            }
                        }
                    })
                    .setCancelable(false);

            // The dialog is not cancelable, so the user must press OK, which navigates away.
            // show() both displays the dialog and returns it for reuse.
            _alertDialog = builder.show();
        }
    }

    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * Synchronized so concurrent writers, such as the refresh worker and clearAccounts, do not
     * interleave the clear-and-persist steps. A non-null input is copied into a new list, so later
     * changes to the caller's list do not change the stored list.
     */
    private synchronized void setAccounts(List<MasterAccount> accounts) {
        List<MasterAccount> newAccounts = null;
        if (accounts != null) {
            newAccounts = new ArrayList<>(accounts);
        }

        // Logo URL and edge auth token pairs from the old list are keyed by publication id and
        // copied onto new publications with the same id. Pairs with either value null are skipped.
        // For example, old p1 with both values gives new p1 the same logo and token.
        if (newAccounts != null && _accounts != null) {
            Map<String, Pair<String, String>> logos = new HashMap<>();
            for (MasterAccount account : _accounts) {
                for (PreflightPublication pub : account.getPublications()) {
                    String logo = pub.getLogoUrl();
                    String edgeAuthToken = pub.getLogoEdgeAuthToken();
                    if (logo != null && edgeAuthToken != null) {
                        logos.put(pub.getId(), new Pair<>(logo, edgeAuthToken));
                    }
                }
            }

            for (MasterAccount account : newAccounts) {
                for (PreflightPublication pub : account.getPublications()) {
                    Pair<String, String> pair = logos.get(pub.getId());

                    if (pair != null) {
                        pub.setLogo(pair.first, pair.second);
                    }
                }
            }
        }


        try {
            // The table is cleared before the new list is saved so removed accounts do not remain;
            // a failed clear is logged and saving still goes ahead.
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }
        // The field is set before persisting so persistAccounts writes the new list; a null list
        // writes nothing and leaves the cleared table empty.
        _accounts = newAccounts;
        persistAccounts();
    }

    /**
     * Each account persists itself in the background, so this returns before the writes finish.
     */
    public void persistAccounts() {
        if (_accounts != null) {
            for (MasterAccount account : _accounts) {
                account.backgroundPersist();
            }
        }
    }
}
