package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import com.google.common.base.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the volumes downloads can be stored on (the app's own external files directory, called
 * internal, plus any removable card) and which one the user selected.
 */
@Singleton
public class StorageUtils {
    public static final String INTERNAL_VOLUME_ID = "internal";
    private static final String PREFS_NAME = "StoragePrefs";
    private static final String SELECTED_VOLUME_ID = "SelectedVolumeId";

    private final Context _context;
    private final StorageLocationFactory _storageLocationFactory;
    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    @Inject
    public StorageUtils(Context context, StorageLocationFactory storageLocationFactory,
                        SharedPreferencesFactory sharedPreferencesFactory, SignalFactory signalFactory) {
        _context = context;
        _storageLocationFactory = storageLocationFactory;
        _preferences = sharedPreferencesFactory.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _storageChangedSignal = signalFactory.createSignal();
    }

    /**
     * The app directories on removable volumes, in the platform's order. Entries are null for
     * volumes that are not mounted. The list is a fresh, mutable copy.
     */
    public List<File> getExternalStorageDirs(Context context) {
        Context ctx = context != null ? context : _context;
        File[] dirs = ContextCompat.getExternalFilesDirs(ctx, null);
        List<File> result = new ArrayList<File>();
        if (dirs != null && dirs.length > 1) {
            // The first entry is the primary (built-in) volume, which is the internal location.
            result.addAll(Arrays.asList(dirs).subList(1, dirs.length));
        }
        return result;
    }

    public String getSelectedLocationVolumeId() {
        return _preferences.getString(SELECTED_VOLUME_ID, INTERNAL_VOLUME_ID);
    }

    /**
     * Records the user's choice and tells listeners, such as the settings screen.
     */
    public void setSelectedLocationVolumeId(String volumeId) {
        if (!Objects.equal(volumeId, getSelectedLocationVolumeId())) {
            _preferences.edit().putString(SELECTED_VOLUME_ID, volumeId).apply();
            _storageChangedSignal.dispatch(null);
        }
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }

    /**
     * All usable locations: the internal one first, then each mounted removable volume.
     */
    public List<StorageLocation> getLocations() {
        List<StorageLocation> locations = new ArrayList<StorageLocation>();
        StorageLocation internal = createInternalLocation();
        if (internal != null) {
            locations.add(internal);
        }
        for (File dir : getExternalStorageDirs(null)) {
            if (dir != null) {
                StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
                if (location != null) {
                    locations.add(location);
                }
            }
        }
        return locations;
    }

    /**
     * The location with the given volume id, or null when that volume is not mounted.
     */
    public StorageLocation getLocation(String volumeId) {
        if (INTERNAL_VOLUME_ID.equals(volumeId)) {
            return createInternalLocation();
        }
        for (StorageLocation location : getLocations()) {
            if (location.getVolumeId().equals(volumeId)) {
                return location;
            }
        }
        DpsLog.d(DpsLogCategory.UTILS, "Volume %s is not mounted", volumeId);
        return null;
    }

    private StorageLocation createInternalLocation() {
        File dir = _context.getExternalFilesDir(null);
        return dir != null ? _storageLocationFactory.createStorageLocation(dir) : null;
    }
}
