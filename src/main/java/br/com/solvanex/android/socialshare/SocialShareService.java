/*
 * Builds the share texts and the Android chooser intent for sharing a collection's content element
 * with other apps, and maps the app the user picked to an analytics channel name. getShareIntent
 * lists every activity that accepts a plain-text ACTION_SEND and gives each one a targeted intent.
 * The intent's text comes from per-app builders (generic, Facebook, Twitter, email, clipboard),
 * and recognised apps are moved to the front. Each builder except the email subject and article
 * text passes through getCompleteSocialShareUrl, which may append viewRef and channel parameters.
 * The only state is the two injected helpers.
 */
package br.com.solvanex.android.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService {

    /**
     * Set by the injection adapter after the constructor returns, so neither field can be used
     * from the constructor.
     */
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    public SocialShareService() {

    }

    /**
     * Starts from the element's sharing URL and treats null as empty. Only URLs containing the ssp
     * marker get extra parameters, each appended with a leading '&'. Example: a non-sideloaded
     * collection with href H and shareMethod "Twitter" turns U into U&viewRef=H&channel=Twitter.
     */
    public String getCompleteSocialShareUrl(ContentElement contentElement, CollectionElement collectionElement, String shareMethod) {
        String completeSocialShareUrl = contentElement.getSocialSharingUrl();

        if(completeSocialShareUrl == null) {
            completeSocialShareUrl = "";
        }

        if (completeSocialShareUrl.contains("adobe.com/ssp")) {
            // Add view ref
            String collectionQueryParam = collectionElement.getCollection().getLatestVersionHref();
            // A sideloaded collection gets no viewRef even when it reports a version href.
            if (collectionElement.getCollection().isSideloaded()) {
                collectionQueryParam = null;
            }

            if(collectionQueryParam != null) {
                completeSocialShareUrl += "&viewRef=" + collectionQueryParam;
            }

            // Add channel
            if(shareMethod != null && !shareMethod.isEmpty()) {
                completeSocialShareUrl += "&channel=" + shareMethod;
            }
        }

        try {
            // One specific activity class name makes the whole result percent-decoded, appended
            // parameters included; every other method returns it encoded.
            if (shareMethod != null && shareMethod.equals("com.whatsapp.ContactPicker")) {
                completeSocialShareUrl = URLDecoder.decode(completeSocialShareUrl, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.PARSING, e, "Unable to decode completeSocialShareUrl to share with Whatsapp");
            e.printStackTrace();
        }

        return completeSocialShareUrl;
    }

    public String getGenericText(ContentElement contentElement, CollectionElement collectionElement, String shareMethod){
        return contentElement.getTitle() + " " + getCompleteSocialShareUrl(contentElement, collectionElement, shareMethod);
    }

    public String getFacebookText(ContentElement contentElement, CollectionElement collectionElement){
        // Facebook gets only the URL with no title, and the channel parameter is "Facebook".
        return getCompleteSocialShareUrl(contentElement, collectionElement, "Facebook");
    }

    public String getTwitterText(ContentElement contentElement, CollectionElement collectionElement){
        String articleTitle = contentElement.getTitle();
        String articleShortTitle = contentElement.getShortTitle();

        // Only titles over 116 characters are replaced. The short title is used when it is
        // non-empty, and any text kept that is over 116 characters becomes its first 115 plus an
        // ellipsis. Example: a 200-character title with an empty short title gives 115 characters
        // plus "…"; with an 80-character short title, that short title is used whole.
        if(articleTitle.length() > 116) {
            if(articleShortTitle.isEmpty()) {
                articleTitle = articleTitle.substring(0, 115) + "…";
            }
            else if(articleShortTitle.length() > 116) {
                articleTitle = articleShortTitle.substring(0, 115) + "…";
            }
            else {
                articleTitle = articleShortTitle;
            }
        }

        return articleTitle + " " + getCompleteSocialShareUrl(contentElement, collectionElement, "Twitter");
    }

    public String getEmailSubject(ContentElement contentElement){
        return contentElement.getTitle();
    }

    /**
     * Takes an Article's full text first, then the abstract, then the short abstract. It falls
     * back to an empty string, so the result is never null.
     */
    public String getArticleText(ContentElement contentElement) {
        String articleText = null;

        if(contentElement instanceof Article) {
            Article article = (Article) contentElement;
            articleText = article.getArticleText();
        }

        if(articleText == null) {
            // Use abstract instead
            if(contentElement.getAbstract() != null) {
                articleText = contentElement.getAbstract();
            }
            else if(contentElement.getShortAbstract() != null) {
                articleText = contentElement.getShortAbstract();
            }
            else {
                // None available
                articleText = "";
            }
        }

        return articleText;
    }

    /**
     * Returns "unknown" without tracking when either argument is null or the component lacks a
     * package or class name. Otherwise known packages map to fixed channel names, unrecognised
     * packages use their own package name, and the result is tracked. A class from the docs
     * package other than the two listed stays "unknown" but is still tracked.
     */
    public String sendAnalytics(ComponentName componentName, CollectionElement collectionElement) {
        String channel = "unknown";
        if(componentName != null && collectionElement != null) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            if(packageName == null || className == null) {
                // Unable to get channel!
                return channel;
            }
            else if (packageName.equals("com.facebook.katana")) {
                channel = "Facebook";
            }
            else if (packageName.equals("com.twitter.android")) {
                channel = "Twitter";
            }
            else if (packageName.equals("com.pinterest")) {
                channel = "Pinterest";
            }
            else if (packageName.equals("com.google.android.apps.plus")) {
                channel = "GooglePlus";
            }
            else if (packageName.equals("com.google.android.gm")) {
                channel = "Mail";
            }
            else if (packageName.equals("com.google.android.apps.docs")) {
                if(className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                    channel = "CopyToPasteboard";
                }
                else if(className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
                    channel = "GoogleDrive";
                }
            }
            else if (packageName.equals("com.tencent.mm")) {
                channel = "WeChat";
            }
            else if (packageName.equals("com.sina.weibo")) {
                channel = "Weibo";
            }
            else if (packageName.equals("com.tencent.WBlog")) {
                channel = "TencentWeibo";
            } else {
                channel = packageName;
            }

            _articleEvents.trackSocialShare(collectionElement, channel);
        }

        return channel;
    }

    public Spanned getEmailText(ContentElement contentElement, CollectionElement collectionElement, Resources resources){
        // The title and article text are placed into the markup as they are, so any HTML inside
        // them is interpreted by Html.fromHtml.
        String articleTitle = "<p><b>" + contentElement.getTitle() + "</b></p>";
        String articleText = "<p>" + getArticleText(contentElement) + "</p>";
        String readMore = getCompleteSocialShareUrl(contentElement, collectionElement, "Mail");
        // The shared_via resource is used as a format string with the application label as its
        // only argument.
        String shareVia = "<p>" + String.format(resources.getString(R.string.shared_via), _deviceUtils.getApplicationLabel()) + "</p>";

        // From API 24 the two-argument fromHtml is used; FROM_HTML_MODE_LEGACY keeps the paragraph
        // handling of the older one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml("<br>" + articleTitle + articleText + readMore + "<p>--</p>" + shareVia, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml("<br>" + articleTitle + articleText + readMore + "<p>--</p>" + shareVia);
    }

    /**
     * Returns a chooser when at least one app handles plain-text sends, otherwise the bare
     * ACTION_SEND intent. socialShareReceiverId builds the broadcast action
     * "social.analytics.<id>"; on API 22+ the chooser fires it through the IntentSender to report
     * the picked component.
     */
    public Intent getShareIntent(Context context, CollectionElement collectionElement, String socialShareReceiverId){
        // Preparing package data
        PackageManager manager = context.getPackageManager();
        Resources resources = context.getResources();
        ContentElement contentElement = collectionElement.getContentElement();

        // Setting up receiver and intent sender
        Intent analyticsIntent = new Intent("social.analytics." + socialShareReceiverId);
        // Limits the analytics broadcast to receivers in this app's own package.
        analyticsIntent.setPackage(MainApplication.getAppContext().getPackageName());
        // The system treats PendingIntents with matching action and package as the same one, so
        // repeated calls with the same receiver id reuse a single broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, analyticsIntent, 0);
        IntentSender intentSender = pendingIntent.getIntentSender();

        // Retrieving the list of apps compatible with the default share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> activityList = manager.queryIntentActivities(shareIntent, 0);

        // Setting up the list to hold the intents and preferred apps
        List<Intent> intentList = new ArrayList<Intent>();

        // Check to see if the device supports sharing
        if(!activityList.isEmpty()) {
            for (final ResolveInfo activity : activityList) {
                // Marks apps that get custom text, so they go to the front of the chooser list.
                Boolean prepend = false;

                // Creating the intent, setting the action as well as the data type
                Intent targetedIntent = new Intent(Intent.ACTION_SEND);
                targetedIntent.setType("text/plain");
                // Default text for any app: the activity class name is passed as the share method,
                // so it ends up in the channel parameter.
                targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, activity.activityInfo.name));
                targetedIntent.setPackage(activity.activityInfo.packageName);
                targetedIntent.setClassName(activity.activityInfo.packageName, activity.activityInfo.name);

                // Check if it's Facebook
                if (targetedIntent.getPackage().equals("com.facebook.katana")) {
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getFacebookText(contentElement, collectionElement));
                    prepend = true;
                }
                // Check if it's Twitter
                else if (targetedIntent.getPackage().equals("com.twitter.android")) {
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getTwitterText(contentElement, collectionElement));
                    // Twitter's direct-message activity is wrapped so the chooser shows it as
                    // "Direct Message" with that activity's icon.
                    if (activity.activityInfo.name.contains("DMActivity")) {
                        LabeledIntent labeledIntent = new LabeledIntent(targetedIntent, activity.activityInfo.packageName, "Direct Message", activity.icon);
                        targetedIntent = labeledIntent;
                    }
                    prepend = true;
                }
                // Check if it's Pinterest
                else if (targetedIntent.getPackage().equals("com.pinterest")) {
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "Pinterest"));
                    prepend = true;
                }
                // Check if it's Google+
                else if (targetedIntent.getPackage().equals("com.google.android.apps.plus")) {
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "GooglePlus"));
                    prepend = true;
                }
                // Check if it's Gmail
                else if (targetedIntent.getPackage().equals("com.google.android.gm")) {
                    // Change the mimetype to send HTML content
                    targetedIntent.setType("text/html");

                    targetedIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(contentElement));
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getEmailText(contentElement, collectionElement, resources));
                    prepend = true;
                }
                // Check if it's Google Drive
                else if (targetedIntent.getPackage().equals("com.google.android.apps.docs")) {
                    // Copy to clipboard
                    if (activity.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                        targetedIntent.putExtra(Intent.EXTRA_TEXT, getCompleteSocialShareUrl(contentElement, collectionElement, "CopyToPasteboard"));
                        prepend = true;
                    }
                }

                // Prepending puts recognised apps first in reverse order of discovery. Example: if
                // Facebook is found before Gmail, the list starts with Gmail, then Facebook.
                if(prepend) {
                    // Place in the first position
                    intentList.add(0, targetedIntent);
                }
                else {
                    // Add the intent to the stack
                    intentList.add(targetedIntent);
                }
            }

            // Creating the chooser intent that will contain a more comprehensive app list
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The list has at least one entry, since each resolved activity adds one. Its last
                // entry becomes the chooser's main target, and the rest go in as initial intents.
                // That last entry is an unrecognised app unless every app was recognised.
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.chooser_title), intentSender);
            }
            else {
                // Below API 22 the chooser gives no callback for the picked app, so the share is
                // tracked as "unknown" as soon as the chooser is built, before the user chooses.
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.chooser_title));

                // Setting up manual analytics
                _articleEvents.trackSocialShare(collectionElement, "unknown");
            }

            // Adding the previous intents and default apps into the chooser
            shareIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return shareIntent;
    }
}
