/*
 * Confirmation dialog that decides, from a collection's pin state and its last pin operation,
 * whether to offer re-pinning or unpinning. showDialog stores the collection element id and the
 * collection id as arguments under the "PinCollectionDialog" tag. onCreateDialog reloads both
 * objects and picks one of four cases. Each case sets a message and a resume flag. The Yes and No
 * buttons then pin directly or queue an unpin on the BackgroundExecutor, depending on that flag.
 */
package br.com.solvanex.android.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.pinning.PinCollectionOperationList;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Handles pinning/unpinning of collection-content
 *
 */
public class PinCollectionDialogFragment extends DialogFragment {

    /**
     * Show the dialog to ask about the pin/unpin actions of collection-content of the specified
     * collection, in the context of the specified activity.
     *
     * @param targetActivity Activity in the context of which the dialog will be shown.
     * @param collectionElement CollectionElement that we want to be pinned.
     * @param collection Collection that we want to be pinned.
     */
    public static void showDialog(
        final Activity targetActivity,
        final CollectionElement collectionElement,
        final FilteredCollection collection) {

        // A null activity leads to a null manager, and then nothing is shown.
        FragmentManager fragmentManager =
            targetActivity == null ? null : targetActivity.getFragmentManager();

        if (fragmentManager != null) {
            // An existing dialog under this tag makes the call a no-op, which prevents duplicate
            // prompts.
            if (fragmentManager.findFragmentByTag("PinCollectionDialog") == null) {
                PinCollectionDialogFragment dialog =
                    new PinCollectionDialogFragment();

                Bundle bundle = new Bundle();
                // Only the ids are stored, and onCreateDialog queries both objects again from the
                // database.
                bundle.putInt("collectionElementId", collectionElement.getId());
                bundle.putString("collectionId", collection.getId());
                dialog.setArguments(bundle);

                dialog.show(fragmentManager, "PinCollectionDialog");
                // Committing the transaction at once registers the tag before the method returns.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Inject
    PinManager _pinManager;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    DatabaseUtils _databaseUtils;

    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

    /**
     * Injecting in the constructor makes the fields usable before onAttach, including when the
     * framework recreates the fragment through this no-argument constructor.
     */
    public PinCollectionDialogFragment() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The true default matters for case 2, which never assigns it, so a Yes there re-pins the
        // collection.
        Boolean resumeDownload = true;
        String message = null;

        if (bundle == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }
        // -1 is the default for a missing key, so an element whose real id is -1 would also be
        // rejected.
        Integer collectionElementId = bundle.getInt("collectionElementId", -1);
        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }

        // The read is done under the shared CollectionElement lock. On SQLException,
        // _collectionElement stays null, and that null is what a later Yes passes to
        // pinCollection.
        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                _collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException e) {
                //Ignore
            }
        }

        String collectionId = bundle.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // The result is dereferenced immediately below without a null check.
        _collection = _databaseUtils.getFilteredCollection(collectionId);

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        int positiveBtnCaptionResourceId = R.string.yes;
        int negativeBtnCaptionResourceId = R.string.no;

        // For a pinned collection, resume is false, so Yes queues an unpin of all versions and No
        // only closes the dialog.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            // Case 1 - The collection is pinned
            resumeDownload = false;
            // The collection title is substituted into the resource string by String.format.
            message = String.format(getResources().getString(R.string.unpin_pinned_collection),
                    _collection.getTitle());
            positiveBtnCaptionResourceId = R.string.yes;
            negativeBtnCaptionResourceId = R.string.no;
        } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            // Case 2 - ERROR: the content of the pinned collection was not found
            message = getResources().
                getString(R.string.repin_failed_collection_content_not_found);
            positiveBtnCaptionResourceId = R.string.yes;
            negativeBtnCaptionResourceId = R.string.no;
        } else {
            // A null operation, or any state other than FAILED, falls through to case 4.
            PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);
            if ((operation != null) && (OperationState.FAILED == operation.getState())) {
                // Case 3 - ERROR: Pinning operation not successful for any reason
                Throwable throwable = operation.getThrowable();

                // Only a DistributionException with NETWORK_UNAVAILABLE gets the no-internet
                // message; any other throwable, including null, gets the content-not-found
                // message.
                if ((throwable instanceof DistributionException) &&
                    ((DistributionException)throwable).getErrorCode() ==
                    ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                    message = getResources().
                        getString(R.string.repin_failed_collection_no_internet);
                } else {
                    message = getResources().
                        getString(R.string.repin_failed_collection_content_not_found);
                }

                // The error code is logged only for a DistributionException, and null is logged
                // otherwise.
                DpsLog.d(DpsLogCategory.PINNING,
                         "Pin dialog showing message %s due to throwable %s and error code %s",
                         message,
                         throwable,
                         (throwable instanceof DistributionException ?
                          ((DistributionException)throwable).getErrorCode() :
                          null));
                resumeDownload = true;
                positiveBtnCaptionResourceId = R.string.yes;
                negativeBtnCaptionResourceId = R.string.no;
            } else {
                // Case 4 - we are still working on pinning, opt to unpin
                resumeDownload = false;
                message = getResources().getString(R.string.unpin_inprogress_collection);
                positiveBtnCaptionResourceId = R.string.yes;
                negativeBtnCaptionResourceId = R.string.no;
            }
        }

        // Parsing with Html.fromHtml lets the message resources carry markup.
        adBuilder.setMessage(Html.fromHtml(message));

        // The anonymous listeners can capture only a final local, so the flag is copied here.
        final Boolean resume = resumeDownload;
        adBuilder.setPositiveButton(positiveBtnCaptionResourceId,
                                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (resume) {
                        // Re-pinning is called directly on the calling thread, whereas every unpin
                        // is handed to _executor.
                        _pinManager.pinCollection(_collectionElement,
                                                  _collection,
                                                  false);
                    } else {
                        _executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Yes passes true to unpinAllCollectionVersions, and the No
                                    // path below passes false.
                                    _pinManager.unpinAllCollectionVersions(_collection, true);
                                }
                            });
                    }
                    dialog.dismiss();
                }
            });

        adBuilder.setNegativeButton(negativeBtnCaptionResourceId,
                                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // When resume is false, No only dismisses the dialog.
                    if (resume) {
                        _executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    _pinManager
                                        .unpinAllCollectionVersions(_collection, false);
                                }
                            });
                    }
                    dialog.dismiss();
                }
            });

        // Show the dialog so we can center the text
        AlertDialog ad = adBuilder.create();
        // Calling show() installs the dialog's content views. Before that, findViewById would
        // return null and setGravity would throw.
        ad.show();
        TextView text = (TextView)ad.findViewById(android.R.id.message);
        text.setGravity(Gravity.CENTER);

        // The returned dialog has already been shown, and DialogFragment manages it from here.
        return ad;
    }
}
