/*
 * Keeps a single ongoing foreground notification in step with the pin manager's top collection,
 * showing its title, the list of pending collection titles and the download progress. Other code
 * triggers it through the two static helpers, which start this service with an update-display or
 * update-progress action. onStartCommand sends the first to updateOperation for a full refresh and
 * the second to updateProgress for a progress-only refresh, and it forwards a tapped
 * notification's navto URI to the collection activity. The instance caches the last title, pending
 * titles and progress, so notification 111 is posted again only when one of them changes, and the
 * service stops itself once the top operation is missing or finished.
 */
package br.com.solvanex.android.collectionview.pinning;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.pinning.PinCollectionOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

import static br.com.solvanex.android.debug.log.DpsLogCategory.PINNING;

public class PinNotificationService extends Service {
    /**
     * Static and shared by every instance and by the static helpers. It must be filled by static
     * injection before onCreate or either helper runs.
     */
    @Inject static PinUtils _pinUtils;
    /**
     * Evaluated once, when the class loads, so the application context must already be available
     * by then.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    /**
     * Together with PACKAGE_NAME, this addresses intents explicitly to this service. PinUtils uses
     * the pair for the same purpose.
     */
    static final String CANONICAL_CLASS_NAME = PinNotificationService.class.getCanonicalName();
    @Inject PinManager _pinManager;

    /**
     * Read during instance construction. It serves both as the content text and as the inbox
     * summary text.
     */
    private final String NOTIFICATION_SUBTEXT = MainApplication.getResourceString(R.string.downloading);
    /**
     * Caps how many pending titles are listed one by one before the list ends in a single extra
     * line.
     */
    private final int MAX_LARGE_NOTIFICATION_LINES = 4;
    private NotificationCompat.Builder _notificationBuilder = null;
    /**
     * Null means no title has been set yet. A null value never equals the normalised title, so the
     * next full refresh always sets one.
     */
    private String _title = null;
    /**
     * The pair -1/-1 marks that the indeterminate bar is currently shown. The starting 0/0 does
     * not match that mark.
     */
    private long _maxProgress = 0;
    private long _currentProgress = 0;
    /**
     * Null until the first full refresh, which forces the pending list and the inbox style to be
     * built at least once.
     */
    private List<String> _pendingCollections = null;

    /**
     * Injecting in the constructor sets _pinManager before onCreate or onStartCommand can use it.
     */
    public PinNotificationService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DpsLog.i(PINNING, "Pin notification service %d created.", hashCode());

        // The builder is created once here and reused. Later refreshes change only some of its
        // fields and build it again.
        _notificationBuilder = _pinUtils.createNotificationBuilder(this);
        _notificationBuilder.setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("") // Purposely empty. Remove the ticker.
                .setContentText(NOTIFICATION_SUBTEXT);
        // Fills in the title, inbox and progress before the first post. If that finds no active
        // top operation, stopSelf is requested, but startForeground below still runs.
        updateOperation();
        // Id 111 is the same id used by the later notify calls, so those calls replace this
        // foreground notification instead of adding new ones.
        startForeground(111, _notificationBuilder.build());
    }


    /**
     * Needs no instance. Starting the service either creates it (onCreate, then onStartCommand) or
     * delivers the action to the instance already running.
     */
    public static void updateNotificationDisplay() {
        // Send intent so persistent pin notification gets created.
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_DISPLAY", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }


    /**
     * Handled by the progress-only path, which leaves the title and the pending list alone.
     */
    public static void updateNotificationProgress() {
        // Send intent so persistent progress notification gets updated
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_PROGRESS", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }


    /**
     * Full refresh. Each part that has changed sets shouldUpdateNotification, and the notification
     * is posted at most once at the end.
     */
    private void updateOperation() {
        // Get the operation progress from the top of the stack.
        final PinManager.CollectionToPin toPin = _pinManager.getTopPinCollection();
        PinCollectionOperationList op = (toPin == null) ? null : toPin.getOperation();
        // Clearing _title ensures the title is applied again if this instance keeps receiving
        // refreshes.
        if(toPin == null || op == null) {
            _title = null;
            stopSelf();
            DpsLog.d(PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
        } else {
            boolean shouldUpdateNotification = false;
            // Check for completed or cancelled operations
            final OperationState state = op.getState();
            // A finished operation stops the service without changing the notification.
            switch(state) {
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                    DpsLog.d(PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    stopSelf();
                    break;
                default: {
                    // Update the notification if the collection title, pending collections or progress changed.
                    final String title = toPin.collection.getTitle() == null ? "" : toPin.collection.getTitle();
                    if (!title.equals(_title)) {
                        // Collection title has changed to a different title, update it
                        Intent notifyIntent = _pinUtils.getNavToIntent(toPin.collection);
                        // Points the tap back at this service, so it arrives as the navto action
                        // in onStartCommand. Intent equality includes the data URI, so each
                        // collection name gets its own PendingIntent.
                        notifyIntent.setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME);
                        PendingIntent contentIntent = PendingIntent.getService(this, 0, notifyIntent, 0);
                        _notificationBuilder.setContentIntent(contentIntent);
                        _title = title;
                        _notificationBuilder.setContentTitle(_title);
                        shouldUpdateNotification = true;
                    }
                    final Stack<PinManager.CollectionToPin> collectionsToPin = _pinManager.getPendingCollectionsClone();
                    boolean pendingCollectionsChanged = false;
                    // A first run or a change in the count is enough to rebuild, with no need to
                    // compare titles.
                    if (_pendingCollections == null || collectionsToPin.size() != _pendingCollections.size()) {
                        pendingCollectionsChanged = true;
                    } else {
                        // We have to compare all elements to make sure there is no change.
                        for (int i = 0; i < collectionsToPin.size(); ++i) {
                            // Compares titles position by position. TextUtils.equals treats two
                            // null titles as equal, and raw titles are cached here without the ""
                            // normalisation.
                            if (!TextUtils.equals(_pendingCollections.get(i), collectionsToPin.get(i).collection.getTitle())) {
                                pendingCollectionsChanged = true;
                            }
                        }
                    }
                    if (pendingCollectionsChanged) {
                        // Titles are cached in the stack's own order, from index 0 to size-1.
                        _pendingCollections = new ArrayList<>();
                        for (PinManager.CollectionToPin collectionToPin : collectionsToPin) {
                            _pendingCollections.add(collectionToPin.collection.getTitle());
                        }
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        // With one or no pending title the inbox stays empty and the badge number
                        // is 0.
                        if (_pendingCollections.size() > 1) {
                            inboxStyle.setSummaryText(NOTIFICATION_SUBTEXT);
                            // Lists from index size-2 down to stop, skipping the last element.
                            // Example with 7 titles: stop=max(0,7-1-4)=2, so indexes 5,4,3,2 give
                            // four lines and "..." is added after them. With 6 titles: stop=1,
                            // indexes 4..1 are listed and then index 0 is added. With 3 titles:
                            // stop=0, and indexes 1 and 0 are listed.
                            int stop = Math.max(0, _pendingCollections.size() - 1 - MAX_LARGE_NOTIFICATION_LINES);
                            for (int i = _pendingCollections.size() - 2; i >= stop; --i) {
                                inboxStyle.addLine(_pendingCollections.get(i));
                            }
                            // When exactly one title is left over, it is shown itself rather than
                            // "...".
                            if (stop == 1) {
                                inboxStyle.addLine(_pendingCollections.get(0));
                            } else if (stop > 1) {
                                inboxStyle.addLine("...");
                            }
                        }
                        _notificationBuilder.setStyle(inboxStyle);
                        if (_pendingCollections.size() > 1) {
                            // The count includes the last element, which has no inbox line of its
                            // own.
                            _notificationBuilder.setNumber(_pendingCollections.size());
                        } else {
                            _notificationBuilder.setNumber(0);
                        }
                        shouldUpdateNotification = true;
                    }

                    // The progress check runs even when the title or the list has already changed,
                    // so one post covers every change.
                    if (updateProgress(op)) {
                        shouldUpdateNotification = true;
                    }

                    if (shouldUpdateNotification) {
                        // Dismiss the swipeable notification.
                        _pinUtils.dismissSwipeableDownloadNotification(toPin.collection);
                        // Finally, get it shown.
                        NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
                        notificationManager.notify(111, _notificationBuilder.build());
                        DpsLog.d(PINNING, "Pin notification changed. Updating pin notification with new text and state \"%s\" - \"%s\"", title, state);
                    }
                }
            }
        }
    }


    /**
     * Progress-only refresh. It repeats the null and finished-state checks of updateOperation but
     * does not reset _title or touch the inbox.
     */
    private void updateProgress() {
        final PinManager.CollectionToPin toPin = _pinManager.getTopPinCollection();
        PinCollectionOperationList op = (toPin == null) ? null : toPin.getOperation();
        if(toPin == null || op == null) {
            DpsLog.d(PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            stopSelf();
        } else {
            // Finished states stop the service, as in the full refresh.
            switch(op.getState()) {
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                    DpsLog.d(PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    stopSelf();
                    break;
                default:
                    // Update progress. Only update the notification if the progress has changed.
                    if(updateProgress(op)) {
                        NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
                        notificationManager.notify(111, _notificationBuilder.build());
                    }
                    break;
            }
        }
    }


    /**
     * Returns true only when it changed the builder's progress. Callers use this to skip posting
     * when nothing changed.
     */
    private boolean updateProgress(PinCollectionOperationList operation) {
        boolean notificationUpdated = false;
        final OperationProgress progress = operation.getProgress();
        if (progress == null) {
            // A failed operation keeps showing its last bar. An operation already marked
            // indeterminate (-1/-1) is not set again.
            if (operation.getState() == OperationState.FAILED || (_maxProgress == -1 && _currentProgress == -1)) {
                // Failure should display last progress - do nothing.
            } else {
                _maxProgress = -1;
                _currentProgress = -1;
                _notificationBuilder.setProgress(0, 0, true); // 0, 0, true means indeterminate progress
                notificationUpdated = true;
                DpsLog.v(PINNING, "Pin notification progress changed to indeterminate. %s", operation.getState());
            }
        } else {
            final long maxProgress = progress.getMaxProgress();
            final long currentProgress = progress.getCurrentProgress();

            // Any change in either value updates the bar. For example, going from -1/-1 to 0/100
            // switches the indeterminate bar back to a determinate one.
            if(maxProgress != _maxProgress || currentProgress != _currentProgress) {
                // Keep track so the notification can be skipped if it hasn't changed.
                _maxProgress = maxProgress;
                _currentProgress = currentProgress;
                // Both values are narrowed to int for the builder, so they are expected to stay
                // within int range.
                _notificationBuilder.setProgress((int)_maxProgress, (int)_currentProgress, false);

                notificationUpdated = true;
                DpsLog.v(PINNING, "Pin notification progress changed to %d / %d.", _currentProgress, _maxProgress);
            }
        }
        return notificationUpdated;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Determine if this was called to update the notification or if someone tapped
        // a notification.
        final String action = intent.getAction();
        DpsLog.v(PINNING, "Pin notification service %d received action %s", hashCode(), action);
        // These action strings match the ones sent by the static helpers and built by
        // PinUtils.getNavToIntent.
        if("dps.action.UPDATE_PIN_DISPLAY".equals(action)) {
            updateOperation();
        } else if ("dps.action.UPDATE_PIN_PROGRESS".equals(action)) {
            updateProgress();
        } else if ("dps.action.NAVTO".equals(action)) {
            // The user tapped on the download notification.
            final Uri navtoUri = intent.getData();
            DpsLog.d(PINNING, "Pin notification service received %s", navtoUri);
            // If the collection activity is not current, then start a new one.
            final Activity activity = MainApplication.getCurrentActivity();
            // A running CollectionActivity handles the navto in place, with no new activity
            // started.
            if(activity instanceof CollectionActivity) {
                // Activity is already running. Tell it to navigate
                DpsLog.v(PINNING, "Current activity is a CollectionActivity. Calling navto method on it.");
                ((CollectionActivity)activity).navigateTo(navtoUri);
            } else {
                // Activity is not running. Launch it.
                DpsLog.v(PINNING, "Current activity is not a CollectionActivity. Starting a new activity for the navto.");
                Intent reopenIntent = new Intent(this, CollectionActivity.class);
                reopenIntent.setAction("dps.action.NAVTO");
                reopenIntent.setData(navtoUri);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                // replaces any existing task with the new activity.
                reopenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(reopenIntent);
            }
        } else {
            // An unknown action is only logged. The return value below still applies.
            DpsLog.e(PINNING, "Unhandled intent action: %s", action);
        }

        // Don't restart the service if it is killed.
        return Service.START_NOT_STICKY;

    }
}
