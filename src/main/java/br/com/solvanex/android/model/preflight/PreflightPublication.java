/*
 * Describes one publication visible to a preflight account and is stored inside MasterAccount's
 * serialized publications column. writeObject writes only identity, href, permissions and logo
 * fields; readObject reads them back and calls init, which re-injects dependencies and rebuilds
 * the signal, flags and logo runnable. refreshLogo runs that runnable on the network executor to
 * learn the logo location from a redirect. setLogo announces changes through the signal
 * MasterAccount listens on, and getEdsPublication lazily links a database-backed Publication
 * reference.
 */
package br.com.solvanex.android.model.preflight;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication> {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _title;
    private String _name;
    private String _href;
    private String _logoUrl;
    private String _logoEdgeAuthToken;
    private ArrayList<String> _permissions;

    private AtomicBoolean _isRecent;
    private AtomicBoolean _hasLoadedEdsPublication;
    private UnversionedReference<Publication> _edsPublication;

    @Inject
    static SignalFactory _signalFactory;
    private SignalFactory.SignalImpl<String> _logoChanged;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    NetworkExecutor _netExecutor;

    @Inject
    SettingsService _settingsService;

    private Runnable _updateLogoUrlRunnable;
    /**
     * Set while a logo request is scheduled or running; the runnable clears it when it finishes.
     */
    private AtomicBoolean _isLogoUrlUpdating;

    public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions) {
        _logoChanged = null;

        _permissions = null;

        _isRecent = new AtomicBoolean(false);
        _hasLoadedEdsPublication = new AtomicBoolean(false);
        _edsPublication = null;

        _isLogoUrlUpdating = new AtomicBoolean(false);

        _id = id;
        _title = title;
        _name = name;
        _permissions = permissions;

        // Without an href, a default path is built from the id, e.g. id "p1" gives
        // "/publication/p1".
        if (href!=null) {
            _href = href;
        }
        else {
            _href = "/publication/" + _id;
        }

        // init must run first because it performs injection; _settingsService is null until then.
        init();

        // Append deviceSegment to the entity href
        _href += "?deviceSegment=" + _settingsService.getSegmentName();
    }

    private void init() {
        // Needed again after deserialization, which skips this class's constructor, and the
        // injected fields are not written to the stream.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _logoChanged = _signalFactory.createSignal();

        _isRecent = new AtomicBoolean(false);
        _hasLoadedEdsPublication = new AtomicBoolean(false);

        _isLogoUrlUpdating = new AtomicBoolean(false);
        _updateLogoUrlRunnable = new Runnable() {

            @Override
            public void run() {
                Response httpResponse = null;
                try {
                    Request logoRequest = _httpUtils.createRequestBuilder()
                            .url(_settingsService.getDeliveryEndpoint() + "/publication/" + _id + "/logo")
                            .build();
                    // A copy of the shared client with redirects disabled, so the redirect
                    // response itself comes back and its Location header can be read.
                    OkHttpClient redirectClient = _httpUtils.getHttpClient().newBuilder()
                            .followRedirects(false)
                            .build();

                    httpResponse = redirectClient.newCall(logoRequest).execute();
                    if (httpResponse.isRedirect()) {
                        String location = httpResponse.header("Location");
                        // A relative Location is resolved against the request URL; if resolve
                        // returns null, the logo stays unchanged.
                        HttpUrl resolvedUrl = location != null ? httpResponse.request().url().resolve(location) : null;
                        if (resolvedUrl != null) {
                            String fullUrl = resolvedUrl.toString();
                            // Everything from the last '?' on is dropped and the edgeAuthToken
                            // value kept separately, e.g. Location
                            // "/logos/p1.png?edgeAuthToken=abc" yields ".../logos/p1.png" and
                            // token "abc". A non-redirect response leaves the logo as is.
                            int queryStart = fullUrl.lastIndexOf("?");
                            String urlWithoutQueryParams = queryStart >= 0 ? fullUrl.substring(0, queryStart) : fullUrl;
                            String edgeAuthToken = resolvedUrl.queryParameter("edgeAuthToken");

                            setLogo(urlWithoutQueryParams, edgeAuthToken);
                        }
                    }
                }
                catch (IOException ex) {
                    DpsLog.d(DpsLogCategory.PREFLIGHT, "Logo check failed for %s", _id);
                }
                finally {
                    // Closing the body releases the connection, and clearing the busy flag even
                    // after an IOException lets later refreshLogo calls start a new check.
                    if (httpResponse!=null && httpResponse.body()!=null) {
                        httpResponse.body().close();
                    }
                    _isLogoUrlUpdating.set(false);
                    _isRecent.set(true);
                }
            }

        };
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Layout is a version long followed by seven objects in this order; readObject must read
        // them in the same order.
        stream.writeLong(serialVersionUID);
        stream.writeObject(_id);
        stream.writeObject(_title);
        stream.writeObject(_name);
        stream.writeObject(_href);
        stream.writeObject(_permissions);
        stream.writeObject(_logoUrl);
        stream.writeObject(_logoEdgeAuthToken);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        @SuppressWarnings("unused")
        long streamVersion;
        // Read only to advance past the version; its value is not checked.
        streamVersion = stream.readLong();
        _id = (String)stream.readObject();
        _title = (String)stream.readObject();
        _name = (String)stream.readObject();
        _href = (String)stream.readObject();
        _permissions = (ArrayList<String>)stream.readObject();
        // If the stream has no logo fields, the exception is swallowed and both stay null, so the
        // object still loads.
        try {
            _logoUrl = (String)stream.readObject();
            _logoEdgeAuthToken = (String)stream.readObject();
        }
        catch (Exception e) {} // Logo fields may be missing from the stream - allow missing data

        init();
    }

    @Override
    public int compareTo(PreflightPublication another) {
        return _title.compareToIgnoreCase(another._title);
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getLogoUrl() {
        return _logoUrl;
    }

    public void setLogo(String url, String edgeAuthToken) {
        // Null-safe comparison; dispatching only on a real change keeps identical redirects from
        // marking the owning account for another write.
        if (!Objects.equals(_logoUrl, url) || !Objects.equals(_logoEdgeAuthToken, edgeAuthToken)) {
            _logoUrl = url;
            _logoEdgeAuthToken = edgeAuthToken;
            _logoChanged.dispatch(_logoUrl);
        }
    }

    public String getLogoEdgeAuthToken() {
        return _logoEdgeAuthToken;
    }

    public ArrayList<String> getPermissions() {
        return _permissions;
    }

    public Signal<String> getLogoChangedSignal() {
        return _logoChanged;
    }

    public boolean isRecent() {
        return _isRecent.get();
    }

    public UnversionedReference<Publication> getEdsPublication() {
        // Locking on the flag plus compareAndSet runs the lookup at most once per instance;
        // concurrent callers wait and get the same reference.
        synchronized(_hasLoadedEdsPublication) {
            if (_hasLoadedEdsPublication.compareAndSet(false, true)) {
                String projectId = "urn:" + _id;
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    try {
                        _edsPublication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(projectId);
                    }
                    catch (SQLException ex) {
                        DpsLog.e(DpsLogCategory.DATABASE, ex,
                                 "Unable to load unversioned Publication reference from database");
                    }
                }
                // When no row is keyed "urn:" plus the id, or the query failed, a new Publication
                // is created from id and href, persisted in the background, and its reference
                // kept.
                if (_edsPublication==null) {
                    Publication publication = _entityFactory.createPublication(_id, _href);
                    publication.backgroundPersist();
                    _edsPublication = publication.getPublication();
                }
            }
        }
        return _edsPublication;
    }

    public void refreshLogo() {
        // Only the first caller schedules the runnable; calls made while a check is pending do
        // nothing.
        if (_isLogoUrlUpdating.compareAndSet(false, true)) {
            _netExecutor.execute(_updateLogoUrlRunnable);
        }
    }

}
