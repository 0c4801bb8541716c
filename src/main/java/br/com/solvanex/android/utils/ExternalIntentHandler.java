package br.com.solvanex.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.articlemodel.parser.OverlayType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens URIs in other apps, launched from the current foreground activity. It returns false
 * instead of throwing when nothing can be started.
 */
@Singleton
public class ExternalIntentHandler {

    /**
     * These fields are package-visible so the inject adapter in this package can assign them
     * directly.
     */
    @Inject AnalyticsTracker _tracker;
    @Inject FileUtils _fileUtils;
    @Inject UriUtils _uriUtils;

    @Inject
    public ExternalIntentHandler () { MainApplication.getApplication().getApplicationGraph().inject(this); }

    /**
     * Tracks http uris as a url click for analytics and then opens the uri with {@link #handleUri(Uri)}.
     * @param uri The uri. Can be a web address or local file.
     * @param overlayName The name of the overlay opening the uri.
     * @param overlayType The type of the overlay opening the uri.
     * @return True if something is able to view the uri. False otherwise.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayName, OverlayType overlayType) {
        // Only http URIs are counted as URL clicks; file and other schemes open without tracking.
        if (UriUtils.isHttpUri(uri)) {
            _tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
        }
        return handleUri(uri);

    }

    /**
     * Handles opening content uris. An attempt will be made to open the uri in a web browser if it
     * is a local file with an html mime type, with a generic VIEW intent otherwise.
     * @param uri The uri. Can be a web address or local file.
     * @return True if something is able to view the uri. False otherwise.
     */
    public boolean handleUri(Uri uri) {
        // Rules for a file URI: if its path is missing, the escaped form of the path is tried.
        // Html files then go to explicit browser components, and every other URI gets a generic
        // VIEW intent.
        boolean result = false;

        boolean isFileUri = UriUtils.isFileUri(uri);
        if (isFileUri) {
            // If the path to the file does not exist as given, try its escaped form.
            String originalPath = uri.getPath();
            File file = new File(originalPath);
            // Example: "/a/b c.html" is missing, so "/a/b%20c.html" is checked instead, because
            // the escaper turns a space into %20.
            if (!_fileUtils.fileExists(file)) {
                String escapedPath = _fileUtils.getEscapedPath(originalPath);
                // An unchanged escaped path would only repeat the failed existence check, so the
                // method gives up here.
                if (originalPath.equals(escapedPath)) {
                    // There's no change in the path means we're not going to be able to open it.
                    DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "File path does not exist. %s", originalPath);
                    return false;
                }
                File escapedFile = new File(escapedPath);
                if (!_fileUtils.fileExists(escapedFile)) {
                    DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "File path and escaped file path do not exist. Unable to open with external intent. path=\"%s\", escapedPath=\"%s\"", originalPath, escapedPath);
                    return false;
                }
                // The URI is replaced so that the mime type and the content URI below come from
                // the escaped file.
                uri = Uri.fromFile(escapedFile);
                DpsLog.w(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Initial uri did not exist. Escaped path \"%s\" to \"%s\" to get a valid file.", originalPath, escapedPath);
            }
        }
        // The mime type may be null; the html branch checks for that.
        String mimeType = UriUtils.getMimeType(uri);

        DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Opening uri with an external intent. uri=%s, mimeType=%s", uri, mimeType);
        // Lowercasing with Locale.ENGLISH keeps "HTML" matching even under locales with different
        // case rules, such as Turkish.
        if (isFileUri && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
            DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Attempting to open the uri in a web browser.");
            // First attempt to use Chrome
            Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
            // Other apps get a content URI with read permission instead of a raw file URI, which
            // newer Android versions refuse to share.
            Uri contentUri = _uriUtils.getContentUriFromFileUri(uri);
            chromeIntent.setDataAndType(contentUri, mimeType);
            chromeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An explicit component that is not installed resolves to no activities, so
            // handleIntent returns false and the next browser is tried.
            chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

            // Then use the default browser if Chrome isn't available
            Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW);
            defaultBrowserIntent.setDataAndType(contentUri, mimeType);
            defaultBrowserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            defaultBrowserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // The default browser is tried only if Chrome fails. If both fail, html files get no
            // generic VIEW fallback.
            if (handleIntent(chromeIntent) || handleIntent(defaultBrowserIntent)) {
                result = true;
            }
        } else {
            DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Attempting to open the uri with a generic VIEW intent.");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // This checks the possibly replaced URI; Uri.fromFile always yields a file URI, so the
            // outcome matches isFileUri.
            if (UriUtils.isFileUri(uri)) {
                Uri contentUri = _uriUtils.getContentUriFromFileUri(uri);
                intent.setDataAndType(contentUri, mimeType);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // A non-file URI is passed on without a type, so activities are matched on its
                // scheme and data alone.
                intent.setData(uri);
            }
            result = handleIntent(intent);
        }
        if (!result) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No available activity for %s", uri);
        }
        return result;
    }

    /**
     * Call this method to attempt to run the given intent with the current activity as context.
     * @param intent The Intent to try and run.
     * @return True if an activity is available for the intent. False otherwise.
     */
    public boolean handleIntent(Intent intent) {
        boolean result = false;
        // With no current activity there is no context to start from, and the intent is dropped
        // with false.
        Context context = MainApplication.getCurrentActivity();
        if (context == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: %s", intent.getDataString());
        } else {
            result = handleIntent(intent, context);
        }
        return result;
    }

    /**
     * Resolving first means an intent nothing can handle is logged and returns false without
     * reaching startActivity.
     */
    private boolean handleIntent(Intent intent, Context context) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null && !activities.isEmpty()) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
            result = true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
        }
        return result;
    }
}
