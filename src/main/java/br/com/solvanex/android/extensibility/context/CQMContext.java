/*
 * Serves a Cordova bridge that lets script in a web view query and manage the content around it.
 * execute dispatches on the action name. It answers getInfo and getContentLocation on the calling
 * thread and hands every other supported action to the injected BackgroundExecutor. There, the
 * actions look up articles, collections and banners through DatabaseUtils and EntityFactory,
 * download images with Glide, check entitlements, and pin or unpin collections through PinManager.
 * Results return through the CallbackContext as JSON built by entityToJSON and its metadata
 * helpers, or as one of the numeric error codes declared at the top. The constructor injects all
 * dependencies before execute can run.
 */
package br.com.solvanex.android.extensibility.context;

import android.net.Uri;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.pinning.PinProgressState;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.extensibility.RateLimiter;
import br.com.solvanex.android.glide.DpsGlideUrl;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.DynamicSizedImageHref;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.IChunkList;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationProgressHandler;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.operation.pinning.PinCollectionOperationList;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.webview.IDpsWebViewSetting.WebViewType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMContext extends CQMCordovaPlugin {

    /**
     * Action names that execute compares with equals, so matching is exact and case-sensitive.
     */
    static final String GET_INFO = "getInfo";
    static final String GET_THUMBNAIL_IMAGE = "getThumbnailImage";
    static final String GET_BACKGROUND_IMAGE = "getBackgroundImage";
    static final String GET_SOCIAL_SHARING_IMAGE = "getSocialSharingImage";
    static final String GET_ENTITY = "getEntity";
    static final String GET_CHILDREN = "getChildren";
    static final String GET_NEXT_PAGE = "getNextPage";
    static final String GET_CONTENT_LOCATION = "getContentLocation";
    static final String GET_ENTITLEMENT_INFO = "getEntitlementInfo";
    static final String GET_ENTITY_STATUS = "getEntityStatus";
    static final String SAVE_ENTITY = "saveEntity";
    static final String ARCHIVE_ENTITY = "archiveEntity";
    static final String GET_SAVED_ENTITIES = "getSavedEntities";


    /**
     * Keys of the JSON objects sent by getEntityStatus and by the saveEntity progress results.
     */
    static final String IS_SAVABLE = "isSavable";
    static final String DOWNLOAD_PERCENT = "downloadPercent";
    static final String DOWNLOAD_STATE = "downloadState";
    static final String RAW_ENTITY = "rawEntity";

    /**
     * Numeric codes passed to callbackContext.error; every failure this plugin reports to
     * JavaScript is one of these integers.
     */
    private static final int UNKNOWN_ERROR = 0;
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR = 11;
    private static final int NETWORK_ERROR = 20;
    private static final int NETWORK_RATE_LIMIT_EXCEEDED = 21;
    private static final int ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR = 40;
    private static final int ENTITY_IMAGE_NETWORK_ERROR = 41;
    private static final int ENTITY_IMAGE_NOT_FOUND_ERROR = 50;

    private static final int ENTITY_NOT_FOUND_ERROR = 61;

    private static final int WRONG_ENTITY_TYPE_ERROR = 71;
    private static final int NO_MORE_ENTITY_PAGES_ERROR = 72;
    private static final int ENTITY_PAGE_OUT_OF_DATE_ERROR = 73;
    private static final int ENTITY_OUT_OF_DATE_ERROR = 74;

    private static final int ENTITY_SAVE_FAILURE = 80;
    private static final int ENTITY_SAVE_CANCELLED = 81;


    /**
     * Set through field injection, which the constructor triggers; nothing in this class assigns
     * them afterwards.
     */
    @Inject SettingsService _settingsService;
    @Inject NetworkUtils _networkUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject EntityFactory _entityFactory;
    @Inject DatabaseUtils _databaseUtils;
    @Inject BackgroundExecutor _executor;
    @Inject EntitlementService _entitlementService;
    @Inject PinManager _pinManager;

    /**
     * One limiter per plugin instance, shared by every getEntitlementInfo call. It is consulted
     * only when a network refresh of entitlements would be needed; when isLimited returns true,
     * the call fails with NETWORK_RATE_LIMIT_EXCEEDED.
     */
    private RateLimiter _getEntitlementInfoLimiter = new RateLimiter(25, 60);

    public CQMContext() {
        // Injects from the application-wide graph at construction, so the fields are ready no
        // matter how the plugin instance was created.
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }

    @Override
    public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Returns true for every recognized action, even when the work continues on the executor, and
     * returns false only for an unknown action. A JSONException raised while building the getInfo
     * or getContentLocation result on this thread propagates out of execute. The background
     * actions catch that exception themselves and report UNKNOWN_ERROR.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean isSupported = true;

        if (GET_INFO.equals(action)) {
            JSONObject checkinContextInfo = new JSONObject();

            String type;
            // Maps the web view type to the string the caller sees; any type other than these
            // three is reported as "unknown" and only logged, not treated as an error.
            WebViewType webViewType = _dpsWebViewContext.getWebViewType();
            if (webViewType == WebViewType.ARTICLE) {
                type = "article";
            } else if (webViewType == WebViewType.OVERLAY) {
                type = "overlay";
            } else if (webViewType == WebViewType.CARD) {
                type = "card";
            } else {
                type = "unknown";
                DpsLog.d(DpsLogCategory.WEBVIEW, "Unknown context type");
            }
            checkinContextInfo.put("type", type);

            ContentElement<?> contentElement = _dpsWebViewContext.getContentElement();

            // JSONObject.put with a null value leaves the key out, so a missing entity or
            // collection shows up as an absent field rather than as JSON null.
            checkinContextInfo.put("entity", entityToJSON(contentElement));
            checkinContextInfo.put("collection", entityToJSON(_dpsWebViewContext.getContentContext().getCollectionElement().getCollection()));

            @SuppressWarnings("unchecked")
            CollectionScrollPosition collectionScrollPosition = (CollectionScrollPosition) _dpsWebViewContext.getCollectionContext().getCollectionElement().getScrollPosition();
            int focusIndex = collectionScrollPosition.getFocusIndex();
            List<CollectionElement> elements = collectionScrollPosition.getViewableElements();

            ContentElement<?> nextEntity = null;
            ContentElement<?> previousEntity = null;

            // Neighbours come from the viewable elements around the focus index. With focusIndex 2
            // and five elements, nextEntity is element 3 and previousEntity is element 1. With
            // focusIndex 0 there is no previous entity, and with focusIndex 4 of five, 5 > 5
            // fails, so there is no next one.
            if (elements != null) {
                if (elements.size() > focusIndex + 1) {
                    nextEntity = elements.get(focusIndex + 1).getContentElement();
                }
                if (focusIndex > 0) {
                    previousEntity = elements.get(focusIndex - 1).getContentElement();
                }
            }

            checkinContextInfo.put("nextEntity", entityToJSON(nextEntity));
            checkinContextInfo.put("previousEntity", entityToJSON(previousEntity));
            callbackContext.success(checkinContextInfo);
        } else if (GET_THUMBNAIL_IMAGE.equals(action)) {
            // Arguments are positional: width at 0, height at 1 and the entity id at 2; a missing
            // or wrongly typed argument throws JSONException and reports UNKNOWN_ERROR.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityId = args.getString(2);
                        int width = args.getInt(0);
                        int height = args.getInt(1);

                        // The id-based getEntity searches articles, then collections, then dynamic
                        // banners, so this one action serves all three types.
                        ContentElement<?> entity = getEntity(entityId);
                        if (entity != null) {
                            File image = getImage(entity.getDynamicThumbnailHref(), entity, width, height);
                            // A null file means the entity has no href for this image or the Glide
                            // download failed. Being offline then yields
                            // ENTITY_IMAGE_NETWORK_ERROR; otherwise the result is
                            // ENTITY_IMAGE_NOT_FOUND_ERROR.
                            if (image != null) {
                                callbackContext.success(Uri.fromFile(image).toString());
                            } else {
                                if (!_networkUtils.isOnline()) {
                                    callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                                } else {
                                    callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                                }
                            }
                        } else {
                            callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_BACKGROUND_IMAGE.equals(action)) {
            // Same argument layout as the thumbnail action: width, height, then the entity id.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityId = args.getString(2);
                        int width = args.getInt(0);
                        int height = args.getInt(1);

                        ContentElement<?> entity = getEntity(entityId);

                        // Only collections have a background image. A found entity of any other
                        // type fails with ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR, while
                        // an entity that is not found falls through to
                        // ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR.
                        if (entity != null && !(entity instanceof Collection)) {
                            callbackContext.error(ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR);
                        } else if (entity != null) {
                            File image = getImage(((Collection) entity).getDynamicBackgroundHref(), entity, width, height);
                            if (image != null) {
                                callbackContext.success(Uri.fromFile(image).toString());
                            } else {
                                if (!_networkUtils.isOnline()) {
                                    callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                                } else {
                                    callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                                }
                            }
                        } else {
                            callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_SOCIAL_SHARING_IMAGE.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityId = args.getString(2);
                        int width = args.getInt(0);
                        int height = args.getInt(1);

                        ContentElement<?> entity = getEntity(entityId);

                        if (entity != null) {
                            // Same flow as the thumbnail action, with the social-sharing href in
                            // place of the thumbnail href.
                            File image = getImage(entity.getDynamicSocialSharingImageHref(), entity, width, height);
                            if (image != null) {
                                callbackContext.success(Uri.fromFile(image).toString());
                            } else {
                                if (!_networkUtils.isOnline()) {
                                    callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                                } else {
                                    callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                                }
                            }
                        } else {
                            callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_ENTITY.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Arguments are the entity name at 0, a type name at 1 and a
                        // check-for-updates flag at 2; getEntity uses the flag to force a check
                        // through the entity's unversioned reference.
                        String entityName = args.getString(0);
                        // EntityType.parse ignores letter case, so "dynamicBanner" and any other
                        // spelling of a type are accepted.
                        EntityType entityType = EntityType.parse(args.getString(1));
                        boolean checkForUpdates = args.getBoolean(2);

                        // Only article, banner, dynamic banner and view types are served. The type
                        // check runs before the name check, so a bad type with an empty name
                        // reports WRONG_ENTITY_TYPE_ERROR.
                        if (entityType != EntityType.ARTICLE &&
                                entityType != EntityType.BANNER &&
                                entityType != EntityType.DYNAMIC_BANNER&&
                                entityType != EntityType.VIEW) {
                            callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
                        } else if (Strings.isNullOrEmpty(entityName)) {
                            callbackContext.error(INVALID_ARGUMENT_ERROR);
                        } else {
                            // May block this executor thread on update and refresh operations;
                            // returns null when the entity is still unusable afterwards or an
                            // operation fails, which becomes ENTITY_NOT_FOUND_ERROR.
                            ContentElement<?> entity = getEntity(entityType, entityName, checkForUpdates);

                            if (entity != null) {
                                callbackContext.success(entityToJSON(entity));
                            } else {
                                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            }
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_CHILDREN.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A page of children is identified by the parent id, version and
                        // visibility hash; getFilteredCollection combines all three into the id of
                        // a stored FilteredCollection.
                        String parentId = args.getString(0);
                        String parentVersion = args.getString(1);
                        String parentVisibilityHash = args.getString(2);
                        if (args.isNull(2)) {
                            //The page has no visibility hash
                            parentVisibilityHash = "NO_HASH";
                        }

                        // The requested version is compared by identity with the reference's
                        // current collection, so the check passes only when both lookups yield the
                        // same object. If the caller's version is no longer current, including
                        // when it is not stored at all while a current one exists, the reply is
                        // ENTITY_PAGE_OUT_OF_DATE_ERROR. Only when both are null is the reply
                        // ENTITY_NOT_FOUND_ERROR.
                        FilteredCollection collection = getFilteredCollection(parentId, parentVersion, parentVisibilityHash);
                        UnversionedReference<FilteredCollection> reference = _databaseUtils.getUnversionedReference(parentId);

                        if (reference.getCurrent() != collection) {
                            callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
                        } else if (collection != null) {
                            IChunkList chunks = collection.getChunks();
                            if (chunks != null) {
                                // Besides the leading chunk's entities and hasNextPage, the reply
                                // echoes the three parent identifiers; getNextPage takes the same
                                // three values.
                                JSONObject jsonObject = collectionChunksToJSON(chunks);
                                jsonObject.put("parentId", parentId);
                                jsonObject.put("parentVersion", parentVersion);
                                jsonObject.put("parentVisibilityHash", parentVisibilityHash);
                                callbackContext.success(jsonObject);
                            } else {
                                callbackContext.error(UNKNOWN_ERROR);
                            }
                        } else {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_NEXT_PAGE.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String parentId = args.getString(0);
                        String parentVersion = args.getString(1);
                        String parentVisibilityHash = args.getString(2);
                        if (args.isNull(2)) {
                            //The page has no visibility hash
                            parentVisibilityHash = "NO_HASH";
                        }

                        // Applies the same version check as getChildren before loading anything
                        // more.
                        FilteredCollection collection = getFilteredCollection(parentId, parentVersion, parentVisibilityHash);
                        UnversionedReference<FilteredCollection> reference = _databaseUtils.getUnversionedReference(parentId);

                        if (reference.getCurrent() != collection) {
                            callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
                        } else if (collection == null) {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        } else {
                            IChunkList chunks = collection.getChunks();
                            if (chunks != null) {
                                // If the leading chunk is not complete, this loads the next page
                                // and blocks until that operation ends, then serializes the
                                // leading chunk as it stands after the load. A complete chunk is
                                // serialized unchanged.
                                ISignalingPagedChunk chunk = chunks.getLeadingChunk();
                                if (chunk != null) {
                                    if (!chunk.isComplete()) {
                                        CollectionLoadMoreElementsOperation op = collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
                                        op.waitForCompletion();
                                    }
                                    JSONObject jsonObject = collectionChunksToJSON(chunks);
                                    callbackContext.success(jsonObject);
                                } else {
                                    //Should never happen as collection at this point should never be a shell
                                    callbackContext.error(UNKNOWN_ERROR);
                                    DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Should never happen as collection at this point should never be a shell");
                                }
                            } else {
                                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            }
                        }
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    } catch (InterruptedException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
                    } catch (OperationException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
                    }
                }
            });
        } else if (GET_ENTITLEMENT_INFO.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Argument 0 is an array of [type, name] pairs. Only pairs whose type is
                        // "collection" in any letter case, and whose latest collection exists, get
                        // an entry, so other entities are missing from the reply entirely. A
                        // repeated name keeps the product ids of its last pair.
                        Map<String, List<String>> entityNameToProductIdMap = new HashMap<String, List<String>>();
                        // A LinkedHashSet, so product ids shared by several collections are
                        // refreshed once, in first-seen order.
                        Set<String> productIdsToRefresh = new LinkedHashSet<String>();

                        JSONArray jsonEntityTypeNames = args.getJSONArray(0);
                        for (int index = 0; index < jsonEntityTypeNames.length(); index++) {
                            JSONArray jsonTypeNameTuple = jsonEntityTypeNames.getJSONArray(index);
                            String entityType = jsonTypeNameTuple.getString(0);
                            String entityName = jsonTypeNameTuple.getString(1);
                            if (entityType.toLowerCase().equals("collection")) {
                                Collection collection = _databaseUtils.getLatestCollectionByName(entityName);
                                if (collection != null) {
                                    List<String> productIds = collection.getProductIds();
                                    entityNameToProductIdMap.put(entityName, productIds);
                                }
                            }
                        }

                        Map<String, Boolean> entityNameToEntitlementInfoMap;

                        // Online, the first pass answers from cached entitlements and collects the
                        // product ids that have no cached answer. Only when such ids exist is the
                        // limiter consulted and a refresh made. The cache is then read again with
                        // a null set, so any entity still unknown is reported as not entitled.
                        // Offline, unknown entities are reported as not entitled without any
                        // network call.
                        if (_networkUtils.isOnline()) {
                            entityNameToEntitlementInfoMap = checkForExistingEntitlements(entityNameToProductIdMap, productIdsToRefresh);

                            if (!productIdsToRefresh.isEmpty()) {
                                // Returning here sends only the error; the answers already found
                                // in the cache are discarded.
                                if (_getEntitlementInfoLimiter.isLimited()) {
                                    callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                                    return;
                                }

                                // An IOException from this refresh is reported as NETWORK_ERROR.
                                _entitlementService.refreshEntitlements(new ArrayList<String>(productIdsToRefresh));
                                entityNameToEntitlementInfoMap = checkForExistingEntitlements(entityNameToProductIdMap, null);
                            }
                        } else {
                            entityNameToEntitlementInfoMap = checkForExistingEntitlements(entityNameToProductIdMap, null);
                        }

                        callbackContext.success(entitlementInfoMapToJson(entityNameToEntitlementInfoMap));
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    } catch (IOException e) {
                        callbackContext.error(NETWORK_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
                    }
                }
            });
        } else if (GET_CONTENT_LOCATION.equals(action)) {
            // Runs on the calling thread. For an overlay, pageNumber is the smallest tile index
            // the overlay covers and totalPageCount is the article's tile count. Articles and
            // cards are reported as page 0 of 1, and other web view types fail with
            // WRONG_ENTITY_TYPE_ERROR. An overlay without context or data is only logged and
            // reported as page 0 of 0.
            JSONObject jsonObject = new JSONObject();

            int pageNumber = 0;
            int totalPageCount = 0;

            WebViewType webViewType = _dpsWebViewContext.getWebViewType();
            if (webViewType == WebViewType.OVERLAY) {
                DynamicContentContext contentContext = _dpsWebViewContext.getContentContext();
                Overlay overlay = _dpsWebViewContext.getData();
                if (contentContext != null && overlay != null) {
                    // Expects the dynamic content behind an overlay to be an Article, since the
                    // page count comes from its tiles.
                    Article article = (Article)contentContext.getDynamicContent();
                    totalPageCount = article.getTiles().size();

                    List<Tile> tiles = overlay.tiles;
                    // Starting at Integer.MAX_VALUE lets the first tile always lower it. For
                    // example, tiles with indexes 4, 2 and 7 give pageNumber 2, and an overlay
                    // with no tiles reports Integer.MAX_VALUE.
                    pageNumber = Integer.MAX_VALUE;
                    for (Tile tile : tiles) {
                        if (tile.index < pageNumber) {
                            pageNumber = tile.index;
                        }
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "IOverlayView is not implemented on DpsWebViewContext(WebViewType.OVERLAY)");
                }
            } else if (webViewType == WebViewType.ARTICLE || webViewType == WebViewType.CARD) {
                totalPageCount = 1;
            } else {
                callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
                // Returns true because the action was recognized; the error has already been sent.
                return true;
            }

            jsonObject.put("pageNumber", pageNumber);
            jsonObject.put("totalPageCount", totalPageCount);
            callbackContext.success(jsonObject);
        } else if (GET_ENTITY_STATUS.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityName = args.getString(0);
                        String entityType = args.getString(1);
                        // Arguments are the name at 0 and the type at 1; the helper does all the
                        // work and sends any reply.
                        getEntityStatus(entityName, entityType, callbackContext);
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (SAVE_ENTITY.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityName = args.getString(0);
                        String entityType = args.getString(1);
                        // The silent flag at index 2 is passed straight to
                        // PinManager.checkForUpdateAndPinCollection.
                        boolean isSilent = args.getBoolean(2);
                        saveEntity(entityName, entityType, isSilent, callbackContext);
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (ARCHIVE_ENTITY.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String entityName = args.getString(0);
                        String entityType = args.getString(1);
                        archiveEntity(entityName, entityType, callbackContext);
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
        } else if (GET_SAVED_ENTITIES.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    getSavedEntities(callbackContext);
                }
            });
        } else {
            isSupported = false;
        }

        return isSupported;
    }

    /**
     * Resolves a collection name to its unversioned reference, or returns null. A null name or
     * type is only logged, with no callback. A type other than "collection", in any letter case,
     * sends WRONG_ENTITY_TYPE_ERROR before returning null. Callers must handle null, knowing that
     * an error has already been sent only in the wrong-type case.
     */
    private UnversionedReference<FilteredCollection> getCollectionReference(String entityName,
        String entityType, CallbackContext callbackContext) {

        UnversionedReference<FilteredCollection> reference = null;

        if (entityType == null || entityName == null) {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing parameter entityType=%s, entityName=%s", entityType, entityName);
        } else if (!entityType.toLowerCase().equals("collection")) {
            callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Unsupported entity type %s", entityType);
        } else {
            // The id is built with the VIEW entity type, the same type getEntity uses for
            // collections, so both paths reach the same reference.
            String entityId = _entityFactory.generateEntityId(EntityType.VIEW, entityName);
            reference = getUnversionedReferenceForCollection(entityName, entityId);
        }

        return reference;
    }

    /**
     * Reports whether the latest version of a collection can be saved, how much of it is
     * downloaded and its pin state. A null reference is only logged here, so for a missing
     * argument no reply is sent from this method.
     */
    private void getEntityStatus(String entityName, String entityType, CallbackContext callbackContext) throws JSONException {
        UnversionedReference<FilteredCollection> reference =
            getCollectionReference(entityName, entityType, callbackContext);

        if (reference == null) {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
        } else {
            FilteredCollection latestCollection = reference.getLatest();

            // A shell latest version is rejected with ENTITY_OUT_OF_DATE_ERROR. getEntity with the
            // view type refreshes a shell before returning it.
            if (latestCollection.isShell()) {
                callbackContext.error(ENTITY_OUT_OF_DATE_ERROR);
                DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Entity out of date. Call getEntity() to fetch the latest version.");
            } else {
                // Saving requires the collection to be pinnable and entitled; isEntitled receives
                // true when the device is offline.
                boolean isSavable = latestCollection.isPinnable() &&
                    latestCollection.isEntitled(!_networkUtils.isOnline());

                double downloadPercent = _pinManager.getDownloadPercent(latestCollection);
                // Turns the value into a percentage with two decimals: 0.123456 scales by 10000 to
                // 1234.56, rounds to 1235, and divides back to 12.35.
                downloadPercent = (double) Math.round(downloadPercent * 100.0 * 100.0)/100.0;

                PinProgressState progressState = _pinManager.getProgressState(latestCollection);
                int downloadState;

                // Explicit codes 0 to 3 are sent here, while saveEntity sends the enum ordinal.
                // The two agree only while PinProgressState declares these four constants first
                // and in this order.
                switch (progressState) {
                    case NONE:
                        downloadState = 0;
                        break;

                    case DOWNLOAD_PAUSED:
                        downloadState = 1;
                        break;

                    case DOWNLOAD_ACTIVE:
                        downloadState = 2;
                        break;

                    case DOWNLOAD_COMPLETE:
                        downloadState = 3;
                        break;

                    default:
                        // Any other progress state fails the call with UNKNOWN_ERROR instead of
                        // sending a partial object.
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Unhandled download state %s", progressState);
                        return;
                }

                JSONObject returnJsonObj = new JSONObject();
                returnJsonObj.put(IS_SAVABLE, isSavable);
                returnJsonObj.put(DOWNLOAD_PERCENT, downloadPercent);
                returnJsonObj.put(DOWNLOAD_STATE, downloadState);
                callbackContext.success(returnJsonObj);
            }
        }
    }

    /**
     * Pins the latest version of a collection and streams its progress. It first sends a kept-open
     * OK result with percent 0, then further kept-open results from the progress handler and on
     * PAUSED. It ends with success on COMPLETED, or an error on FAILED or CANCELLED. The executor
     * thread stays blocked until the operation ends.
     */
    private void saveEntity(String entityName, String entityType, boolean isSilent, final CallbackContext callbackContext) throws JSONException {
        final UnversionedReference<FilteredCollection> reference =
            getCollectionReference(entityName, entityType, callbackContext);

        if (reference == null) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
        } else {
            final PinCollectionOperationList op =  _pinManager.checkForUpdateAndPinCollection(
                null,
                reference,
                isSilent);

            // A null operation means no pin was started, so the caller gets ENTITY_SAVE_FAILURE
            // and no progress results.
            if (op == null) {
                callbackContext.error(ENTITY_SAVE_FAILURE);
                DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Operation not created for pinning.");
            } else {
                // returnJson is shared by every callback below. Each one overwrites
                // downloadPercent and downloadState on this same object and resends it, while
                // rawEntity stays as captured here.
                final FilteredCollection filteredCollection = reference.getLatest();
                final JSONObject returnJson = new JSONObject();
                returnJson.put(RAW_ENTITY, entityToJSON(filteredCollection));

                // The handler reports progress of op; the progress updates it posts run on the
                // shared executor through postRunnable.
                final OperationProgressHandler progressHandler = new OperationProgressHandler() {
                    @Override
                    protected Operation<OperationProgress> getOperation() {
                        return op;
                    }

                    @Override
                    protected void setProgress(float progress) {
                        try {
                            // Same two-decimal rounding as getEntityStatus: a progress of 0.5
                            // becomes 5000 after scaling, rounds to 5000, and is sent as 50.0.
                            returnJson.put(DOWNLOAD_PERCENT, (double) Math.round(progress * 100.0 * 100.0)/100.0);
                            returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                            PluginResult result = new PluginResult(PluginResult.Status.OK, returnJson);
                            // Keeping the callback lets the same JavaScript callback receive later
                            // progress and the final result.
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                        } catch (JSONException e) {
                            callbackContext.error(UNKNOWN_ERROR);
                            DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Error creating a return json object for saveEntity() progress callback");
                        }
                    }

                    @Override
                    protected void postRunnable(Runnable updateProgressRunnable) {
                        _executor.execute(updateProgressRunnable);
                    }
                };

                final Signal.Handler<Operation<OperationProgress>> operationStateChangeHandler =
                    new Signal.Handler<Operation<OperationProgress>>() {
                        @Override
                        public void onDispatch(Operation<OperationProgress> operation) {
                            // The handler removes itself once op is done, so later signals no
                            // longer reach it; the switch below still reports that final state on
                            // this dispatch.
                            if (op.isDone()) {
                                op.getStateChangeSignal().remove(this);
                            }

                            OperationState state = op.getState();
                            DpsLog.v(DpsLogCategory.PLUGIN_CONTEXT, "Pin Operation state changed to %s", state);

                            // States not listed here send nothing. PAUSED sends a kept-open
                            // update, while COMPLETED, FAILED and CANCELLED each close the
                            // callback with success or error.
                            switch (state) {
                                case PAUSED: {
                                    try {
                                        returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                                        PluginResult result = new PluginResult(PluginResult.Status.OK, returnJson);
                                        result.setKeepCallback(true);
                                        callbackContext.sendPluginResult(result);
                                    } catch (JSONException e) {
                                        callbackContext.error(UNKNOWN_ERROR);
                                        DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Error creating a return json object for saveEntity() success callback");
                                    }
                                    break;
                                }
                                case COMPLETED: {
                                    try {
                                        // On completion the percent is set to 100 whatever the
                                        // last progress value was.
                                        returnJson.put(DOWNLOAD_PERCENT, 100);
                                        returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                                        callbackContext.success(returnJson);
                                    } catch (JSONException e) {
                                        callbackContext.error(UNKNOWN_ERROR);
                                        DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Error creating a return json object for saveEntity() success callback");
                                    }
                                    break;
                                }
                                case FAILED: {
                                    Throwable throwable = op.getThrowable() ;
                                    if (throwable instanceof DistributionException) {
                                        callbackContext.error(NETWORK_ERROR);
                                    } else {
                                        callbackContext.error(ENTITY_SAVE_FAILURE);
                                    }
                                    break;
                                }
                                case CANCELLED: {
                                    callbackContext.error(ENTITY_SAVE_CANCELLED);
                                    break;
                                }
                            }
                        }
                    };

                // Sent before either handler is registered, so it is always the first result the
                // caller receives.
                returnJson.put(DOWNLOAD_PERCENT, 0);
                returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                PluginResult result = new PluginResult(PluginResult.Status.OK, returnJson);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                // Registering first and then dispatching by hand also covers an operation that
                // changed state, or finished, before the handler was added.
                op.getStateChangeSignal().add(operationStateChangeHandler);

                // Report the current state once
                operationStateChangeHandler.onDispatch(op);

                op.getProgressSignal().add(progressHandler);

                // Send the first progress update
                progressHandler.setNeedsProgressUpdate();

                // Blocking keeps this executor task running for the whole pin; the outcome reaches
                // the caller only through the handlers above.
                try {
                    op.waitForCompletion();
                } catch (Exception e) {
                    // The state change handler reports the outcome
                }
            }
        }
    }

    /**
     * Runs PinManager.unpinAllCollectionVersions on the reference's current collection and waits
     * for it to finish. It then replies with the latest version as JSON on COMPLETED, or with
     * UNKNOWN_ERROR in any other state.
     */
    private void archiveEntity(String entityName, String entityType, CallbackContext callbackContext) throws JSONException {
        UnversionedReference<FilteredCollection> reference =
            getCollectionReference(entityName, entityType, callbackContext);

        if (reference == null) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
        } else {
            final Operation op = _pinManager.unpinAllCollectionVersions(reference.getCurrent(), false);

            try {
                op.waitForCompletion();
            } catch (Exception e) {
                // The final state is checked below
            }

            // Reading the state after the wait covers both a normal finish and an aborted wait.
            // Only COMPLETED sends success; any other state, including one left unfinished when
            // the wait threw, sends UNKNOWN_ERROR.
            OperationState state = op.getState();
            DpsLog.v(DpsLogCategory.PLUGIN_CONTEXT, "Unpin operation state %s", state);

            switch (state) {
                case COMPLETED: {
                    try {
                        // Get the latest/newest version of the collection
                        FilteredCollection collection = reference.getLatest();
                        JSONObject rawEntityJson = entityToJSON(collection);
                        callbackContext.success(rawEntityJson);
                    } catch (JSONException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Error creating a return json object for unsaveEntity() success callback");
                    }
                }
                break;

                default:
                    callbackContext.error(UNKNOWN_ERROR);
                    break;
            }
        }
    }

    /**
     * Replies with an array holding every collection PinManager reports as unpinnable, each
     * serialized by entityToJSON; a null set yields an empty array rather than an error.
     */
    private void getSavedEntities(CallbackContext callbackContext) {
        Set<FilteredCollection> collectionsThatCanBeUnpinned = _pinManager.getCollectionsThatCanBeUnpinned();
        JSONArray returnJsonArray = new JSONArray();
        try {

            if (collectionsThatCanBeUnpinned != null) {
                for (FilteredCollection filteredCollection : collectionsThatCanBeUnpinned) {
                    returnJsonArray.put(entityToJSON(filteredCollection));
                }
            }

            callbackContext.success(returnJsonArray);
        } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
        }
    }

    /**
     * Answers each entity from the entitlement cache. A cached entitlement gives its isEntitlement
     * value. Without one, the entity's product ids go into the refresh set and the entity is left
     * out of the result, or it is recorded as false when the set is null. Example: with A cached
     * as entitled and B uncached, a non-null set returns {A: true} and gains B's ids, while a null
     * set returns {A: true, B: false}.
     */
    private Map<String, Boolean> checkForExistingEntitlements(Map<String, List<String>> entityNameToProductIdMap, Set<String> productIdsToRefreshEntitlement) {
        HashMap<String, Boolean> resultEntityToIsEntitledMap = new HashMap<String, Boolean>();
        Set<Map.Entry<String, List<String>>> entrySet = entityNameToProductIdMap.entrySet();
        for (Map.Entry<String, List<String>> set : entrySet) {
            String entityName = set.getKey();
            List<String> productIds = set.getValue();
            Entitlement existingEntitlement = _entitlementService.getExistingEntitlement(productIds);

            if (existingEntitlement != null && existingEntitlement.isEntitlement()) {
                resultEntityToIsEntitledMap.put(entityName, true);
            } else if (existingEntitlement != null && !existingEntitlement.isEntitlement()) {
                resultEntityToIsEntitledMap.put(entityName, false);
            } else if (productIdsToRefreshEntitlement != null) {
                for (String productId : productIds) {
                    productIdsToRefreshEntitlement.add(productId);
                }
            } else {
                resultEntityToIsEntitledMap.put(entityName, false);
            }
        }

        return resultEntityToIsEntitledMap;
    }

    /**
     * The id has the form FilteredCollection::::<versioned href>::::<hash>, with the hash inserted
     * as given, including the NO_HASH marker.
     */
    private FilteredCollection getFilteredCollection(String parentId, String parentVersion, String parentVisibilityHash) {
        String versionedHref = _entityFactory.generateVersionedHref(parentId, parentVersion);
        String id = "FilteredCollection::::" + versionedHref + "::::" + parentVisibilityHash;
        return _databaseUtils.getFilteredCollection(id);
    }

    /**
     * Loads one entity by type and name, returning null when it is still unusable after refreshing
     * or when an operation fails or is interrupted. Articles, banners and dynamic banners start
     * from the latest stored copy, or a created one. forceUpdate runs checkForUpdate on the
     * unversioned reference, takes its latest version and calls update(false). A shell, or for
     * banners a non-functional entity, is then refreshed once. Every wait blocks, and all callers
     * run this on the executor.
     */
    private ContentElement<?> getEntity(EntityType entityType, String entityName, boolean forceUpdate) {

        try {
            String entityId = _entityFactory.generateEntityId(entityType, entityName);

            if (entityType == EntityType.ARTICLE) {
                Article latestArticle = _databaseUtils.getLatestArticleByName(entityName, false);
                ContentElement<?> currentArticle = latestArticle;
                if (currentArticle == null) {
                    latestArticle = _entityFactory.getOrCreateArticle(entityName);
                    currentArticle = latestArticle;
                }

                if (forceUpdate) {
                    UnversionedReference<Article> reference = _entityFactory.getOrCreateUnversionedReference(entityId, (Article) currentArticle);
                    reference.checkForUpdate().waitForCompletion();
                    latestArticle = reference.getLatest();
                    currentArticle = latestArticle;
                    reference.update(false);
                }

                if (latestArticle.isShell()) {
                    latestArticle.refresh().waitForCompletion();
                }

                if (!latestArticle.isShell()) {
                    return currentArticle;
                }
            } else if (entityType == EntityType.VIEW) {
                UnversionedReference<FilteredCollection> reference = getUnversionedReferenceForCollection(entityName, entityId);
                if (reference == null) {
                    DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
                } else {
                    // Views are refreshed when forced or when the latest version is a shell, so a
                    // collection that was never fetched is fetched even when forceUpdate is false.
                    if (forceUpdate || reference.getLatest().isShell()) {
                        reference.checkForUpdate().waitForCompletion();
                        reference.update(false);
                    }

                    if (!reference.getLatest().isShell()) {
                        return reference.getLatest();
                    }
                }
            } else if (entityType == EntityType.BANNER) {
                Banner currentBanner = _databaseUtils.getLatestBannerByName(entityName);
                if (currentBanner == null) {
                    currentBanner = _entityFactory.getOrCreateBanner(entityName);
                }

                if (forceUpdate) {
                    UnversionedReference<Banner> reference = _entityFactory.getOrCreateUnversionedReference(entityId, currentBanner);
                    reference.checkForUpdate().waitForCompletion();
                    currentBanner = reference.getLatest();
                    reference.update(false);
                }

                // Banners are judged by isFunctional rather than isShell, both before and after
                // the refresh.
                if (!currentBanner.isFunctional()) {
                    currentBanner.refresh().waitForCompletion();
                }

                if (currentBanner.isFunctional()) {
                    return currentBanner;
                }
            } else if (entityType == EntityType.DYNAMIC_BANNER) {
                DynamicBanner dynamicBanner = _databaseUtils.getLatestDynamicBannerByName(entityName);
                if (dynamicBanner == null) {
                    dynamicBanner = _entityFactory.getOrCreateDynamicBanner(entityName);
                }

                if (forceUpdate) {
                    UnversionedReference<DynamicBanner> reference = _entityFactory.getOrCreateUnversionedReference(entityId, dynamicBanner);
                    reference.checkForUpdate().waitForCompletion();
                    dynamicBanner = reference.getLatest();
                    reference.update(false);
                }

                if (dynamicBanner.isShell()){
                    dynamicBanner.refresh().waitForCompletion();
                }

                if (!dynamicBanner.isShell()) {
                    return dynamicBanner;
                }
            } else {
                DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Failed to get Entity: %s of Entity type: %s", entityName, entityType);
            }
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
        } catch (OperationException e) {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
        }

        return null;
    }

    /**
     * When no collection with this name is stored yet, a FilteredCollection is found or created
     * and passed to the reference factory; otherwise null is passed in its place.
     */
    private UnversionedReference<FilteredCollection> getUnversionedReferenceForCollection(String entityName, String entityId) {

        UnversionedReference<FilteredCollection> reference;
        Collection currentCollection = _databaseUtils.getLatestCollectionByName(entityName);
        if (currentCollection == null) {
            FilteredCollection currentFilteredCollection = _entityFactory.getOrCreateFilteredCollection(entityName);
            reference = _entityFactory.getOrCreateUnversionedReference(entityId, currentFilteredCollection);
        } else {
            reference = _entityFactory.getOrCreateUnversionedReference(entityId, null);
        }

        return reference;
    }

    /**
     * Looks up an entity id in three tables in a fixed order: articles, collections, then dynamic
     * banners. Each query is ordered by published, newest first, and the first hit is returned. A
     * collection hit is resolved again by name through the VIEW path, which may refresh it over
     * the network. A SQL failure is logged and yields null.
     */
    private ContentElement<?> getEntity(String entityId) {
        try {
            Article latestArticle = Article.getDao().queryBuilder().orderBy("published", false).where().eq("entityId", entityId).queryForFirst();
            if (latestArticle != null) {
                return latestArticle;
            }

            Collection latestView = Collection.getDao().queryBuilder().orderBy("published", false).where().eq("entityId", entityId).queryForFirst();
            if (latestView != null) {
                return getEntity(EntityType.VIEW, latestView.getName(), false);
            }

            DynamicBanner dynamicBanner = DynamicBanner.getDao().queryBuilder().orderBy("published", false).where().eq("entityId", entityId).queryForFirst();
            if (dynamicBanner != null) {
                return dynamicBanner;
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e, "Failed to get Entity: %s", entityId);
        }

        return null;
    }

    /**
     * Downloads the image through Glide and returns its cached file. It returns null when the href
     * is null or when the download, an interrupt or an I/O step throws, since those exceptions are
     * caught and dropped. future.get blocks until Glide finishes, and every caller runs on the
     * executor.
     */
    private File getImage(DynamicSizedImageHref dynamicHref, ContentElement<?> entity, int width, int height)
    {
        File image = null;
        if (dynamicHref != null) {
            try {
                // The resized href is chosen for the requested width and height together with the
                // device's image size percent. The default href is passed alongside it in the
                // DpsGlideUrl.
                String downsampled = dynamicHref.getHrefForSize(width, height, _deviceUtils.getImageSizePercent());
                String downsampledUrl = _settingsService.createDeliveryUrl(entity.getSelfHref(), downsampled);
                String defaultImageUrl = _settingsService.createDeliveryUrl(entity.getSelfHref(), dynamicHref.getDefaultHref());
                DpsGlideUrl glideUrl = new DpsGlideUrl(entity, null, downsampledUrl, defaultImageUrl);
                FutureTarget<File> future = Glide.with(MainApplication.getAppContext())
                                                        .load(glideUrl)
                                                        .downloadOnly(width, height);
                image = future.get();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            } catch (IOException e) {
            }
        }

        return image;
    }

    /**
     * Serializes an entity as id, type and metadata, plus a file URI rootPath for articles and
     * dynamic banners. A null entity gives null. The instanceof checks run in order, so the first
     * matching type decides, and an element matching none of them gets only its id.
     */
    private JSONObject entityToJSON(ContentElement<?> entity) throws JSONException {
        JSONObject jsonObject = null;

        if (entity != null) {
            jsonObject = new JSONObject();
            jsonObject.put("id", entity.getEntityId());

            if (entity instanceof Article) {
                jsonObject.put("type", "article");
                jsonObject.put("metadata", getArticleMetadata((Article) entity));
                jsonObject.put("rootPath", Uri.fromFile(((Article) entity).getRoot()).toString());
            } else if (entity instanceof Collection) {
                jsonObject.put("type", "collection");
                jsonObject.put("metadata", getCollectionMetadata((Collection) entity));
            } else if (entity instanceof Banner) {
                jsonObject.put("type", "banner");
                jsonObject.put("metadata", getBannerMetadata((Banner) entity));
            } else if (entity instanceof DynamicBanner) {
                jsonObject.put("type", "dynamicBanner");
                jsonObject.put("metadata", getDynamicBannerMetadata((DynamicBanner) entity));
                jsonObject.put("rootPath", Uri.fromFile(((DynamicBanner) entity).getRoot()).toString());
            }
        }

        return jsonObject;
    }

    /**
     * Serializes only the leading chunk. hasNextPage is true when that chunk has a next page, and
     * entities is its element list converted by parse, each element becoming its entity's JSON.
     */
    private JSONObject collectionChunksToJSON(IChunkList chunks) throws JSONException {
        JSONObject jsonObject = null;

        if (chunks != null) {
            jsonObject = new JSONObject();

            jsonObject.put("hasNextPage", (chunks.getLeadingChunk().getNextPage() != null));
            LinkedList<CollectionElement> elements = chunks.getLeadingChunk().getElements();
            jsonObject.put("entities", parse(elements));
        }

        return jsonObject;
    }

    /**
     * allowDownload comes from isPinnable. visibilityHash is added only for filtered collections,
     * and is the empty string when they carry no filtered data.
     */
    private JSONObject getCollectionMetadata(Collection collection) throws JSONException {
        JSONObject jsonObject = null;

        if (collection != null) {
            jsonObject = new JSONObject();

            addContentElementMetadata(jsonObject, collection);

            jsonObject.put("isIssue", collection.isIssue());
            jsonObject.put("allowDownload", collection.isPinnable());
            jsonObject.put("openTo", parse(collection.getOpenTo()));
            jsonObject.put("readingPosition", parse(collection.getReadingPosition()));
            jsonObject.put("lateralNavigation", collection.isHorizontalNavigationEnabled());
            jsonObject.put("productIds", parse(collection.getProductIds()));

            if (collection instanceof FilteredCollection) {
                jsonObject.put("visibilityHash", ((FilteredCollection) collection).getFilteredCollectionData() == null ? "" :
                    ((FilteredCollection) collection).getFilteredCollectionData().getVisibilityHash());
            }
        }

        return jsonObject;
    }

    private JSONObject getArticleMetadata(Article article) throws JSONException {
        JSONObject jsonObject = null;

        if (article != null) {
            jsonObject = new JSONObject();

            addDynamicContentMetadata(jsonObject, article);

            jsonObject.put("articleText", parse(article.getArticleText()));
            jsonObject.put("hideFromBrowsePage", article.hideFromBrowsePage());
        }

        return jsonObject;
    }

    private JSONObject getBannerMetadata(Banner banner) throws JSONException {
        JSONObject jsonObject = null;

        if (banner != null) {
            jsonObject = new JSONObject();

            addContentElementMetadata(jsonObject, banner);

            jsonObject.put("tapAction", parse(banner.getTapAction()));
        }

        return jsonObject;
    }

    private JSONObject getDynamicBannerMetadata(DynamicBanner dynamicBanner) throws JSONException {
        JSONObject jsonObject = null;

        if (dynamicBanner != null) {
            jsonObject = new JSONObject();

            addDynamicContentMetadata(jsonObject, dynamicBanner);
        }

        return jsonObject;
    }

    /**
     * Adds the author and advertising fields on top of the common fields; articles and dynamic
     * banners both go through here, so both expose the same keys.
     */
    private void addDynamicContentMetadata(JSONObject jsonObject, DynamicContent content) throws JSONException {
        addContentElementMetadata(jsonObject, content);

        jsonObject.put("author", parse(content.getAuthor()));
        jsonObject.put("authorUrl", parse(content.getAuthorUrl()));
        jsonObject.put("accessState", parse(content.getAccessState()));
        jsonObject.put("isAd", content.isAd());
        jsonObject.put("adType", parse(content.getAdType()));
        jsonObject.put("adCategory", parse(content.getAdCategory()));
        jsonObject.put("advertiser", parse(content.getAdvertiser()));
    }

    /**
     * Common fields for every entity type. Each value goes through parse or dateToJson, so a null
     * getter result is stored as JSON null and the key is always present.
     */
    private void addContentElementMetadata(JSONObject jsonObject, ContentElement<?> element) throws JSONException {
        jsonObject.put("department", parse(element.getDepartment()));
        jsonObject.put("importance", parse(element.getImportance()));
        jsonObject.put("keywords", parse(element.getKeywords()));
        jsonObject.put("title", parse(element.getTitle()));
        jsonObject.put("shortTitle", parse(element.getShortTitle()));
        jsonObject.put("shortAbstract", parse(element.getShortAbstract()));
        jsonObject.put("availabilityDate", dateToJson(element.getAvailabilityDate()));
        jsonObject.put("socialShareUrl", parse(element.getSocialSharingUrl()));
        jsonObject.put("category", parse(element.getCategory()));
        jsonObject.put("abstract", parse(element.getAbstract()));
        jsonObject.put("published", dateToJson(element.getPublished()));
        jsonObject.put("modified", dateToJson(element.getModified()));
        jsonObject.put("created", dateToJson(element.getCreated()));
        jsonObject.put("version", parse(element.getVersion()));
        jsonObject.put("entityName", parse(element.getName()));
        jsonObject.put("url", parse(element.getUrl()));
    }

    /**
     * A null date becomes JSON null; a non-null Date is stored as the Date object itself.
     */
    private Object dateToJson(Date date) throws JSONException {
        return parse(date);
    }

    /**
     * Produces an array of {entityName, isEntitled} objects whose order follows the map's
     * iteration, not the order of the request.
     */
    private JSONArray entitlementInfoMapToJson(Map<String, Boolean> map) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Set<Map.Entry<String, Boolean>> entrySet = map.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("entityName", entry.getKey());
            jsonObject.put("isEntitled", entry.getValue().booleanValue());
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Recursively converts model values into JSON-ready ones. null becomes JSONObject.NULL so the
     * key is kept, and an enum becomes its toString text. A list becomes a JSONArray of converted
     * items, a collection element becomes its entity's JSON, and anything else is returned
     * unchanged. Example: a List of two CollectionElements becomes a JSONArray of two entity
     * objects.
     */
    private Object parse(Object value) throws JSONException {
        Object result;
        if (value == null) {
            result = JSONObject.NULL;
        } else if (value instanceof Enum) {
            result = value.toString();
        } else if (value instanceof List) {
            JSONArray jsonArray = new JSONArray();
            result = jsonArray;
            for (Object obj : (List<?>)value) {
                jsonArray.put(parse(obj));
            }
        } else if (value instanceof CollectionElement) {
            result = entityToJSON(((CollectionElement)value).getContentElement());
        } else {
            result = value;
        }

        return result;
    }
}
