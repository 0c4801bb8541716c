/*
 * Shows a single-choice dialog of the storage locations that StorageUtils reports and saves the
 * picked location's volume id back through StorageUtils. Internal locations get a fixed label.
 * External ones get a label built from their total size. The entry whose volume id matches the
 * saved id is preselected. Picking an entry saves it at once and closes the dialog, while Cancel
 * leaves the setting as it was.
 */
package br.com.solvanex.android.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.StorageLocation;
import br.com.solvanex.android.utils.StorageUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Lets the user choose where downloads are stored: the device's own storage or a memory card.
 */
public class StorageSelectorFragment extends DialogFragment {

    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;

    public StorageSelectorFragment() {
        // Injection runs in the constructor, so both fields are set before onCreateDialog reads
        // them, including when the framework recreates the fragment through this no-argument
        // constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<StorageLocation> locations = _storageUtils.getLocations();
        String selectedId = _storageUtils.getSelectedLocationVolumeId();
        String[] labels = new String[locations.size()];
        // Stays -1 when no location matches the saved id, and -1 makes the dialog open with no
        // entry checked.
        int selected = -1;
        for (int i = 0; i < labels.length; i++) {
            StorageLocation location = locations.get(i);
            if (location.isInternal()) {
                labels[i] = getString(R.string.storage_location_description_internal);
            }
            else {
                // The two parts of the readable size pair become the two format arguments of the
                // external-location label.
                Pair<String, String> size = _fileUtils.getReadableFileSize(location.getTotalBytes());
                labels[i] = getString(R.string.storage_location_external, size.first, size.second);
            }
            // equals is called on the location's id, so a null saved id matches nothing; if two
            // locations shared an id, the later index would be checked.
            if (location.getVolumeId().equals(selectedId)) {
                selected = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.storage_location_title)
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The final list captured here is the one the labels were built from, so
                        // `which` indexes the same location the user saw.
                        _storageUtils.setSelectedLocationVolumeId(locations.get(which).getVolumeId());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
