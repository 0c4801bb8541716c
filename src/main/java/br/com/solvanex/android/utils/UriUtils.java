/*
 * Static helpers that resolve relative references against a base URI, classify URIs by scheme, map
 * file URIs to File objects or FileProvider content URIs, guess MIME types and decide how a URI is
 * opened. handleUri ties these together: the type from getMimeType chooses between the in-app
 * browser and the external route. The external route uses the two static collaborators, which stay
 * null until the static injection has run. Scheme checks ignore case.
 */
package br.com.solvanex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

public class UriUtils {

    @Inject
    static ExternalIntentHandler _externalIntentHandler;

    @Inject
    static SharedResourceUtils _sharedResourceUtils;

    @Inject
    public UriUtils() {
    }

    public static Uri stringToAndroidUri(String uri) {
        return Uri.parse(uri);
    }

    /**
     * Takes a URI of an absolute or relative resource location.  If relative, the base
     * is used as the root of the relative path.  If absolute, base is ignored.
     */
    public static Uri resolveUri(Uri baseUri, String uriToResolve) {
        Uri uri = stringToAndroidUri(uriToResolve);
        if (!uri.isAbsolute()) {
            Uri.Builder builder = baseUri.buildUpon();
            builder.appendEncodedPath(uri.getEncodedPath());

            // baseUri must have a scheme. With a file base, "doc.pdf#12" takes the builder branch
            // and gives .../doc.pdf with fragment 12, while "page.html#top" is appended whole.
            // Other schemes always use the builder.
            String relativeFragment = uri.getEncodedFragment();

            // File URIs get the relative path appended directly, except for PDF page
            // references (file.pdf#42), which are built with the encoded fragment and query.
            if (baseUri.getScheme().equalsIgnoreCase("file") &&
                    (relativeFragment == null || !uriToResolve.matches("^.*.[pP][dD][fF]#[0-9]+$"))) {
                uri = Uri.withAppendedPath(baseUri, uriToResolve);
            } else {
                // appendEncodedPath took only the path, so without these steps "a.html?x=1#f"
                // would lose its query and its fragment.
                if (relativeFragment != null) {
                    builder.encodedFragment(relativeFragment);
                }

                String relativeQuery = uri.getEncodedQuery();
                if (relativeQuery != null) {
                    builder.encodedQuery(relativeQuery);
                }

                uri = builder.build();
            }
        }

        return uri;
    }

    public static File fileFromUri(Uri fileUri) {
        if (fileUri == null) {
            throw new NullPointerException("URI must not be null.");
        } else if (fileUri.isRelative() || !isFileUri(fileUri)) {
            throw new IllegalArgumentException(
                    "The URI must be an absolute file URI.");
        }
        return new File(fileUri.getPath());
    }

    /**
     * Returns a content URI for the given file URI.
     */
    public Uri getContentUriFromFileUri(Uri fileUri) {
        Context appContext = MainApplication.getAppContext();
        // The authority is the package name plus ".provider", so the FileProvider must be declared
        // under exactly that name. getUriForFile rejects files outside the paths configured for
        // it.
        String authority = appContext.getPackageName() + ".provider";

        File file = fileFromUri(fileUri);
        Uri contentUri = FileProvider.getUriForFile(appContext, authority, file);
        DpsLog.d(DpsLogCategory.UTILS, "Converted fileUri \"%s\" to contentUri \"%s\"", fileUri, contentUri);
        return contentUri;
    }

    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * True for an existing local file and false for a missing one. False for http or https while
     * offline, and true otherwise, for example online https or a content URI.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        boolean isPrefetched = isFileUri(uri) && fileFromUri(uri).exists();
        boolean isNotOnlineHttp = !isFileUri(uri) && isHttpUri(uri) && !networkUtils.isOnline();
        return isPrefetched || !isFileUri(uri) && !isNotOnlineHttp;
    }

    /**
     * Returns the left and right path parts combined into one String, joined by exactly one "/".
     */
    public static String combinePathParts(String left, String right){
        // "a/"+"b", "a"+"/b", "a/"+"/b" and "a"+"b" all give "a/b". Only one surplus slash is
        // dropped, and an empty left part gives "/b".
        String fullPath = null;
        if( (left.endsWith("/") && !right.startsWith("/")) || (!left.endsWith("/") && right.startsWith("/"))){
            fullPath = left + right;
        } else {
            if(left.endsWith("/") && right.startsWith("/")){
                fullPath = left + right.substring(1);
            } else {
                fullPath = left + "/" + right;
            }
        }
        return fullPath;
    }

    public static String getMimeType(Uri uri) {
        String mimeType = null;
        String extension;

        // File URIs take the extension from the last path segment, so a.b/c.pdf gives pdf; other
        // URIs pass the whole string to MimeTypeMap. An unknown extension yields null.
        if (isFileUri(uri)) {
            extension = FilenameUtils.getExtension(uri.getLastPathSegment());
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    public static void handleUri(ContentElement child, Map<String, SharedResource> sharedResourceMap, Uri uri, boolean inAppBrowser) {
        String mimeType = getMimeType(uri);

        DpsLog.d(DpsLogCategory.UTILS, "handleUri uri=%s, openInApp=%b, mimeType=%s", uri, inAppBrowser, mimeType);

        // A null MIME type counts as web content, so an https URI with no extension opens in-app.
        // A .pdf URI goes to the external route even when inAppBrowser is true.
        if (inAppBrowser && (mimeType == null || mimeType.toLowerCase(Locale.ENGLISH).contains("html"))) {
            DpsLog.d(DpsLogCategory.UTILS, "Opening uri in the in-app browser.");

            // With no current activity the URI is only logged as an error and nothing opens.
            Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null) {
                Intent webIntent = new Intent(currentActivity, InAppBrowserActivity.class);
                webIntent.putExtra("url", uri.toString());

                if (child instanceof Article) {
                    webIntent.putExtra("articleId", child.getId());
                } else if (child instanceof DynamicBanner) {
                    webIntent.putExtra("dynamicBannerId", child.getId());
                }

                // The ids follow the map's value iteration order, and a null or empty map adds no
                // extra at all.
                if (sharedResourceMap != null && !sharedResourceMap.isEmpty()) {
                    SharedResource[] sharedResources = new SharedResource[sharedResourceMap.size()];
                    sharedResourceMap.values().toArray(sharedResources);
                    String[] sharedResourceIds = new String[sharedResources.length];
                    for (int i = 0; i < sharedResourceIds.length; i++) {
                        sharedResourceIds[i] = sharedResources[i].getId();
                    }
                    webIntent.putExtra("sharedResourceIds", sharedResourceIds);
                }

                // bring an existing in-app browser to the front instead of stacking a new one
                webIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                currentActivity.startActivity(webIntent);
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
            }
        } else {
            DpsLog.d(DpsLogCategory.UTILS, "Opening the uri with an external intent.");

            // Shared resource URIs of dynamic content are converted before sending the intent.
            Uri externalUri = uri;
            // Any other child, null included, passes the URI on unchanged.
            if (child instanceof DynamicContent) {
                externalUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) child, sharedResourceMap, uri);
            }
            _externalIntentHandler.handleUri(externalUri);
        }
    }
}
