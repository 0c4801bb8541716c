/*
 * Provides the notification plumbing used by the pinning code: explicit start-service intents, the
 * navto intent that opens a collection, and swipeable per-collection download notifications. Each
 * swipeable notification uses the hash of the collection's entity id as its id, and
 * dismissSwipeableDownloadNotification cancels it with the same id, which PinNotificationService
 * relies on when it shows progress. Before posting, the large icon is taken from the first
 * thumbnail found in the Glide disk cache; the delivery URL is built through SettingsService and
 * the bitmap is decoded through BitmapFactory. Separately, isRecoverableException sorts
 * distribution errors by error code and HTTP response code.
 */
package br.com.solvanex.android.collectionview.pinning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.glide.DpsDiskLruCacheWrapper;
import br.com.solvanex.android.glide.DpsOriginalKey;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.UiUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import static br.com.solvanex.android.debug.log.DpsLogCategory.PINNING;

/**
 * Scoped as one instance per Dagger graph, matching the singleton flag in its binding adapter.
 */
@Singleton
public class PinUtils {

    private final SettingsService _settingsService;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public PinUtils(SettingsService settingsService, BitmapFactory bitmapFactory) {
        _settingsService = settingsService;
        _bitmapFactory = bitmapFactory;
    }


    /**
     * Sends an explicit intent to the named component from the application context, so callers
     * need no Context of their own.
     */
    public void sendServiceAction(final String action, final String packageName, final String canonicalName) {
        DpsLog.d(PINNING, "Sending intent with action %s", action);
        final Intent intent = new Intent(action);
        intent.setClassName(packageName, canonicalName);
        MainApplication.getAppContext().startService(intent);
    }


    /**
     * Returns a new builder on every call. PinNotificationService calls it once, in onCreate.
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context);
    }


    public NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Intent getNavToIntent(Collection collection) {
        return new Intent("dps.action.NAVTO", Uri.parse("navto://collection/" + collection.getName() + "?openTo=browsePage"));
    }

    private void showDownloadNotification(final Collection collection, final String text, final int iconId) {
        final Context context = MainApplication.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setSmallIcon(iconId);
        setNotificationLargeIcon(builder, collection);
        builder.setContentTitle(collection.getTitle() == null ? "" : collection.getTitle());
        builder.setContentText(text);
        // Tapping the notification sends a navto intent to the pin notification service.
        Intent notifyIntent = getNavToIntent(collection);
        notifyIntent.setClassName(PinNotificationService.PACKAGE_NAME, PinNotificationService.CANONICAL_CLASS_NAME);
        // Request code 0 is shared by every collection, so the data URI keeps their PendingIntents
        // apart. FLAG_ONE_SHOT allows each one to be used once.
        PendingIntent contentIntent = PendingIntent.getService(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(contentIntent);
        // Tapping removes the notification, after the navto reaches the service.
        builder.setAutoCancel(true);
        // One notification per collection.
        final int id = collection.getEntityId().hashCode();
        final NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(id, builder.build());
    }

    public void showDownloadCompletedNotification(final Collection collection) {
        final String text = MainApplication.getResourceString(R.string.pin_notification_download_complete);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_download_done);
    }

    public void showDownloadFailedNoInternetNotification(final Collection collection) {
        final String text = MainApplication.getResourceString(R.string.pin_notification_no_internet);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_warning);
    }


    public void showDownloadFailedContentNotFoundNotification(final Collection collection) {
        final String text = MainApplication.getResourceString(R.string.pin_notification_content_not_found);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_warning);
    }

    public void dismissSwipeableDownloadNotification(final Collection collection) {
        NotificationManager notificationManager = getNotificationManager(MainApplication.getAppContext());
        notificationManager.cancel(collection.getEntityId().hashCode());
    }

    /**
     * The icon is decoded at 64dp converted to pixels for the current display, in both dimensions.
     */
    private void setNotificationLargeIcon(NotificationCompat.Builder builder, final Collection collection) {
        // Use the first thumbnail found in the Glide disk cache.
        int iconSize =  UiUtils.dpToPx(MainApplication.getAppContext().getResources().getDisplayMetrics(), 64.0F);
        File file = null;
        // Tries the hrefs in the order given, and the first cache hit wins. A key whose URL cannot
        // be built is skipped.
        for (String key: collection.getDynamicThumbnailHref().getHrefsForAllSizes()) {

            String url;
            try {
                url = _settingsService.createDeliveryUrl(collection.getId(), key);
            } catch (IOException e) {
                DpsLog.e(PINNING, e, "Failed to create url for notification icon for collection \"%s\"", collection.getName());
                continue;
            }
            final GlideUrl glideUrl = new GlideUrl(url);
            final DpsOriginalKey cacheKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
            // Without a cache wrapper every lookup yields null, and the notification is posted
            // with no large icon.
            file = DpsDiskLruCacheWrapper.get() != null  ? DpsDiskLruCacheWrapper.get().get(cacheKey) : null;
            if (file != null) {
                DpsLog.d(PINNING, "Found glide cached thumbnail for href %s", key);
                break;
            }
        }

        if (file != null) {
            // If decoding fails, only the icon is left out; the notification is still built and
            // posted by the caller.
            final Bitmap bitmap = _bitmapFactory.decodeFileWithoutBitmapPool(file, iconSize, iconSize);
            if (bitmap != null) {
                DpsLog.d(PINNING, "Setting large icon to notification - width=%d, height=%d, collection=%s", bitmap.getWidth(), bitmap.getHeight(), collection.getName());
                builder.setLargeIcon(bitmap);
            } else {
                DpsLog.d(PINNING, "Failed to decode bitmap for file %s", file);
            }
        } else {
            DpsLog.d(PINNING, "Glide did not have a cached thumbnail to display for the download notification for collection \"%s\"", collection.getName());
        }
    }


    /**
     * Because && binds tighter than ||, the 5xx test applies only to BAD_RESPONSE. BAD_RESPONSE
     * with 503 gives true and with 404 gives false, while 401 or 403 gives true with any error
     * code.
     */
    public boolean isRecoverableException(DistributionException exception) {
        final ViewerExceptionCode errorCode = exception.getErrorCode();
        final int responseCode = exception.getResponseCode();
        return errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE ||
                errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD ||
                responseCode == 401 || responseCode == 403 ||
                errorCode == ViewerExceptionCode.BAD_RESPONSE && responseCode >= 500;
    }

}
