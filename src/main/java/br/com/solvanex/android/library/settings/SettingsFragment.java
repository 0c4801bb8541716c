/*
 * Builds the settings screen from an XML preference resource and prunes it in onCreate according
 * to configuration. The privacy policy row is removed when no URL is set. The analytics toggle is
 * removed in preview, and the push toggle in preview or when push is disabled. The storage
 * location, metered download, service endpoint and publication id rows are always removed, and the
 * general category goes when nothing is left in it. The remaining toggles write straight through
 * to the analytics tracker and push service. onStart styles the list divider once, and
 * onActivityCreated fills in the storage location summary through refreshUi.
 */
package br.com.solvanex.android.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.chrome.prefs.ChromeCheckBoxPreference;
import br.com.solvanex.android.chrome.prefs.ChromeListPreference;
import br.com.solvanex.android.chrome.prefs.ChromePreference;
import br.com.solvanex.android.chrome.prefs.ChromePreferenceCategory;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.AlertUtils;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.StorageLocation;
import br.com.solvanex.android.utils.StorageUtils;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * SettingsFragment shows the general and about settings of the app.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Assigned by the graph injection in the constructor; package-private so the injection adapter
     * in this package can set them.
     */
    @Inject
    SettingsService _settingsService;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    BackdoorUtils _backdoorUtils;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    PushService _pushService;
    @Inject
    AlertUtils _alertUtils;
    @Inject
    ChromeCustomization _chromeCustomization;
    @Inject
    FontUtils _fontUtils;

    // UI references
    private PreferenceScreen _mainPreferenceScreen = null;
    /**
     * Resolved in onCreate by keys read from string resources; each cast assumes the XML declares
     * that preference type, otherwise onCreate throws ClassCastException.
     */
    private ChromePreferenceCategory _generalPreferenceGroup= null;
    private ChromeCheckBoxPreference _analyticsEnabledPreference = null;
    private ChromeCheckBoxPreference _pushEnabledPreference = null;
    private ChromeCheckBoxPreference _meteredDownloadPreference = null;
    private Preference _storageLocationPreference = null;
    private ChromePreference _privacyPolicyPreference = null;
    private ChromePreferenceCategory _aboutPreferenceGroup = null;
    private ChromePreference _versionPreference = null;
    private ChromePreference _buildPreference = null;

    /**
     * Passed to ListView.setDividerHeight, which takes pixels; it is applied only when the style
     * descriptor defines a primary color.
     */
    private int DIVIDER_HEIGHT = 2;

    private ChromePreference _acknowledgementPreference = null;
    private ChromeListPreference _configServiceListPreference = null;
    private ChromeListPreference _publicationIdListPreference = null;

    private AlertDialog _clearDataDialog = null;

    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // The storage location may have changed.
            refreshUi();
        }
    };

    /**
     * Guards onStart, which runs every time the fragment becomes visible, so the root view is
     * registered and the divider styled only once per instance.
     */
    private boolean _alreadyCustomized = false;


    /**
     * Injecting here makes every dependency available before any lifecycle callback runs; this
     * requires the application graph to exist whenever the fragment is constructed, including when
     * the system recreates it.
     */
    public SettingsFragment() {

        // Inject the dependencies from the application graph
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findPreference call below, because those search the hierarchy
        // inflated here.
        addPreferencesFromResource(R.xml.preferences);

        _backdoorUtils.loadBackdoorFile();

        _mainPreferenceScreen = (PreferenceScreen)findPreference(getResources()
                .getString(R.string.pref_screen_main));

        _generalPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources()
                .getString(R.string.pref_category_general));
        _meteredDownloadPreference = (ChromeCheckBoxPreference)findPreference(getResources()
                .getString(R.string.pref_metered_download));
        _analyticsEnabledPreference = (ChromeCheckBoxPreference)findPreference(getResources()
                .getString(R.string.pref_track_usage));
        _pushEnabledPreference = (ChromeCheckBoxPreference)findPreference(getResources()
                .getString(R.string.pref_push_notification));
        _storageLocationPreference = findPreference(getResources()
                .getString(R.string.pref_storage_location));

        _privacyPolicyPreference = (ChromePreference)findPreference(getResources()
                .getString(R.string.pref_privacy_policy));
        _acknowledgementPreference = (ChromePreference)findPreference(getResources().
                getString(R.string.pref_acknowledgement));

        _aboutPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().
                getString(R.string.pref_category_about));

        _versionPreference = (ChromePreference)findPreference(getResources()
                .getString(R.string.pref_version));
        _buildPreference = (ChromePreference)findPreference(getResources()
                .getString(R.string.pref_build));

        // Privacy Policy preference
        if (Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl"))) {
            // A null or empty URL removes the row; otherwise the row stays and gets a click
            // listener.
            _generalPreferenceGroup.removePreference(_privacyPolicyPreference);
        } else {
            _privacyPolicyPreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The URL is read again at click time rather than captured here, so a
                            // changed setting is picked up; the click is tracked before the
                            // browser is started, and returning true marks the click as handled.
                            Uri uri =
                                    Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
                            Intent goToUrl = new Intent(Intent.ACTION_VIEW, uri);
                            _analyticsTracker.trackURLClick(uri.toString(),
                                    AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
                            startActivity(goToUrl);
                            return true;
                        }
                    }
            );
        }

        // Acknowledgements preference
        _acknowledgementPreference.setOnPreferenceClickListener(new Preference
                .OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), AcknowledgementActivity.class);
                startActivity(i);
                return true;
            }
        });

        // Set listeners to 'Usage Analytics' (track usage) preference
        if (_settingsService.isPreview())
        {
            // disable usage analytics during preview
            _generalPreferenceGroup.removePreference(_analyticsEnabledPreference);

        } else {
            // Set checked state according to status and register listener for changes
            _analyticsEnabledPreference.setChecked(_analyticsTracker.isOptedIn());
            // The checkbox starts from the tracker's opt-in state; the listener returns true so
            // the checkbox keeps the new value, and a non-Boolean value is ignored but still
            // accepted.
            _analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (o instanceof Boolean) {
                        _analyticsTracker.setPrivacyStatus(((Boolean) o).booleanValue());
                    }
                    return true;
                }
            });
        }

        //Push preference not display during preview or if push is disabled
        if (_settingsService.isPreview() || !_settingsService.isPushEnabled()) {
            // The condition short-circuits, so in preview isPushEnabled is never consulted and the
            // row is removed either way.
            _generalPreferenceGroup.removePreference(_pushEnabledPreference);

        } else {
            // The initial state comes from the push service, and changes are written back to it
            // the same way as the analytics toggle.
            _pushEnabledPreference.setChecked(_pushService.isUserOptedIn());
            // setup a listener for changes
            _pushEnabledPreference.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (o instanceof Boolean) {
                        _pushService.setUserPushOptIn(((Boolean) o).booleanValue());
                    }
                    return true;
                }
            });
        }

        // Both rows are removed unconditionally; their references are kept, and refreshUi still
        // sets the storage row's summary and enabled state.
        _generalPreferenceGroup.removePreference(_storageLocationPreference);
        _generalPreferenceGroup.removePreference(_meteredDownloadPreference);

        // Version and Build preferences
        String version = _deviceUtils.getMarketingVersion();
        // Both strings come from DeviceUtils and are shown only as summaries; these rows have no
        // click handling.
        String build = _deviceUtils.getClientVersion();
        _versionPreference.setSummary(version);
        _buildPreference.setSummary(build);

        // Service endpoint and publication id cannot be changed here
        _configServiceListPreference = (ChromeListPreference) findPreference(getResources()
                .getString(R.string.pref_service_endpoint));
        _publicationIdListPreference = (ChromeListPreference) findPreference(getResources()
                .getString(R.string.pref_publication_id));
        // Looked up before removal so the references can still be passed to registerViews below.
        _generalPreferenceGroup.removePreference(_configServiceListPreference);
        _generalPreferenceGroup.removePreference(_publicationIdListPreference);

        //If the general category group is empty remove it
        if (_generalPreferenceGroup.getPreferenceCount() == 0) {
            // When every child of the general category has been removed, for example with no
            // privacy URL and the toggles gone in preview, the empty header is removed as well.
            _mainPreferenceScreen.removePreference(_generalPreferenceGroup);
        }

        // Every reference is registered for the SETTINGS view type, including preferences that
        // were removed from the screen above.
        _chromeCustomization.registerViews(ChromeViewType.SETTINGS, _privacyPolicyPreference,
                _acknowledgementPreference, _versionPreference, _buildPreference,
                _meteredDownloadPreference, _analyticsEnabledPreference,
                _pushEnabledPreference, _configServiceListPreference, _publicationIdListPreference,
                _generalPreferenceGroup, _aboutPreferenceGroup);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!_alreadyCustomized) {

            // The view already exists by onStart, so getView returns the inflated root that is
            // registered for generic styling.
            _chromeCustomization.registerGenericView(ChromeViewType.SETTINGS, getView());

            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType
                    .SETTINGS);

            // Set divider background color (if defined)
            if (ccsd!= null && ccsd.primaryColor != null) {

                // android.R.id.list is the ListView that PreferenceFragment inflates; the divider
                // takes the style's primary color at DIVIDER_HEIGHT pixels, and footer dividers
                // are drawn too.
                ListView preferenceList = (ListView) getView().findViewById(android.R.id.list);
                preferenceList.setDivider(new ColorDrawable(ccsd.primaryColor));
                preferenceList.setDividerHeight(DIVIDER_HEIGHT);
                preferenceList.setFooterDividersEnabled(true);
            }

            // Set whether or not a color was defined, so a style without a primary color is not
            // rechecked on later starts.
            _alreadyCustomized = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because refreshUi needs the fragment attached in order
        // to read resources.
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference
            preference){
        // The tag check stops a second dialog being stacked by repeated clicks;
        // executePendingTransactions commits the show at once so a quick second click already
        // finds the tag. Returning false lets the default click handling continue.
        if (preference == _storageLocationPreference) {
            if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag")==null) {
                // Show the storage selection dialog right away
                StorageSelectorFragment fragment = new StorageSelectorFragment();
                fragment.show(getFragmentManager(), "storageSelectorFragmentTag");
                getFragmentManager().executePendingTransactions();
            }
        }
        return false;
    }

    private void refreshUi() {

        // getResources throws IllegalStateException on a fragment that is not attached, so the
        // update is skipped entirely until it is added.
        if (isAdded()) {

            // Update storage location preference
            StorageLocation selectedLocation = _storageUtils.getLocation(_storageUtils
                    .getSelectedLocationVolumeId());
            // A null location leaves both the summary and the enabled state unchanged.
            if (selectedLocation != null) {

                // Three cases: internal storage, writable external storage with its total size,
                // and external storage that cannot be written, which is shown as removed.
                if (selectedLocation.isInternal()) {
                    _storageLocationPreference.setSummary(R.string.storage_location_description_internal);
                } else if (selectedLocation.canWrite()) {
                    // getReadableFileSize returns a pair whose first and second values fill the
                    // two format arguments in that order; it is computed once for each argument.
                    _storageLocationPreference.setSummary(
                            String.format(getResources().getString(
                                    R.string.storage_location_external), _fileUtils
                                    .getReadableFileSize(selectedLocation.getTotalBytes()).first,
                                    _fileUtils.getReadableFileSize(selectedLocation.getTotalBytes
                                            ()).second));
                } else {
                    _storageLocationPreference.setSummary(R.string.storage_location_description_removed);
                }

                // If there is an external storage location, we let the user open the
                // storage selection dialog even if the selected location is internal
                List<File> viableDirs = _storageUtils.getExternalStorageDirs(null);
                // Removing the singleton null strips every null entry, so only real directories
                // count; for example [null, dirA] becomes [dirA], of size 1.
                viableDirs.removeAll(Collections.singleton(null));
                // Enabled when any external directory exists or the selected location is external;
                // an internal selection with no external directories disables the row.
                _storageLocationPreference.setEnabled(viableDirs.size() > 0
                        || !selectedLocation.isInternal());
            }
        }
    }
}
