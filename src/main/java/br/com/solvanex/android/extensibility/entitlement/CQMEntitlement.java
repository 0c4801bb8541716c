/*
 * Cordova plugin that gives web content access to offers, purchases and subscription state.
 * execute dispatches on the action name. getOffers, purchaseOffer and getSubscriptionInfo run
 * their blocking work on the injected background executor and answer later through the callback,
 * while restorePurchases fails at once. Every failure reaches JavaScript only as one of the
 * numeric codes below. Two rate limiters held by this instance cap the getOffers refresh path and
 * getSubscriptionInfo at 60 counted calls per 60 seconds each.
 */
package br.com.solvanex.android.extensibility.entitlement;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementException;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.entitlement.Offer;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.extensibility.RateLimiter;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.PurchaseOperation;
import br.com.solvanex.android.operation.RefreshOffersOperation;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 */
public class CQMEntitlement extends CQMCordovaPlugin {

  /**
   * These fields stay null until initialize runs the application graph injection.
   */
  @Inject
  EntitlementService _entitlementService;

  @Inject
  PurchasingService _purchasingService;

  @Inject
  BackgroundExecutor _executor;

  @Inject
  DatabaseUtils _databaseUtils;

  private static final String GET_OFFERS = "getOffers";
  private static final String PURCHASE_OFFER = "purchaseOffer";
  private static final String GET_SUBSCRIPTION_INFO = "getSubscriptionInfo";
  private static final String RESTORE_PURCHASES = "restorePurchases";

  /**
   * Values passed to callbackContext.error; the web side sees only these numbers, not exception
   * details.
   */
  private static final int UNKNOWN_ERROR = 0;
  private static final int NOT_SUPPORTED_ERROR = 1;
  private static final int INVALID_ARGUMENT_ERROR = 10;
  private static final int NETWORK_ERROR = 41;
  private static final int NETWORK_RATE_LIMIT_EXCEEDED = 42;
  private static final int PROJECT_CONFIGURATION_ERROR = 81;
  private static final int ENTITY_NOT_FOUND_ERROR = 61;
  private static final int STORE_ERROR = 70;
  private static final int STORE_PAYMENT_CANCELLED_ERROR = 71;
  private static final int STORE_PRODUCT_NOT_AVAILABLE_ERROR = 72;



  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // Injection runs after super.initialize, so _dpsWebViewContext is already set by the time the
    // services are available.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /**
   * Returns true as soon as an action is accepted, before its background work finishes; the result
   * arrives later through callbackContext. Only an unknown action returns false.
   */
  @Override
  public boolean execute(String action, final JSONArray args,
      final CallbackContext callbackContext) throws JSONException {


    if (GET_OFFERS.equals(action)) {
      // use the offers already known for the collection; otherwise refresh them first
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // args[0] is the collection name; a missing element throws JSONException, which the
            // outer catch reports as UNKNOWN_ERROR (0).
            String id = args.getString(0);
            Collection collection = _databaseUtils.getLatestCollectionByName(id);
            if (collection == null) {
              callbackContext.error(ENTITY_NOT_FOUND_ERROR);
              DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Collection '%s' not found in database", id);
            } else {
              List<Offer> offers = _entitlementService.getExistingOffers(collection);
              // Null means no offers are known yet and triggers a refresh; a non-null list, even
              // an empty one, is returned without any network call.
              if (offers == null) {
                // The limiter is consulted only when a refresh is needed, so answers from known
                // offers never count toward the 60 per 60 seconds.
                if (_getOffersLimiter.isLimited()) {
                  callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                  return;
                }
                final RefreshOffersOperation operation = collection.refreshOffers();
                // Blocks this background thread until the refresh ends; an interruption goes to
                // the outer catch as UNKNOWN_ERROR.
                operation.waitForCompletion();
                if (operation.getState() != OperationState.COMPLETED) {
                  // An IOException cause becomes NETWORK_ERROR (41); any other failure, including
                  // a null throwable, becomes UNKNOWN_ERROR (0).
                  if (operation.getThrowable() instanceof IOException) {
                    callbackContext.error(NETWORK_ERROR);
                  } else {
                    callbackContext.error(UNKNOWN_ERROR);
                  }
                  return;
                } else {
                  // Offers are read again after the refresh; a still-null list after a completed
                  // refresh is reported as UNKNOWN_ERROR.
                  offers = _entitlementService.getExistingOffers(collection);
                  if (offers == null) {
                    callbackContext.error(UNKNOWN_ERROR);
                    DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Successful refresh but no offers?");
                    return;
                  }
                }
              }
              JSONArray result = new JSONArray();
              for (Offer offer : offers) {
                // Each offer becomes one JSON object, kept in the list's order.
                result.put(offerToJSON(offer));
              }
              callbackContext.success(result);
            }
          } catch (JSONException | InterruptedException | OperationException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
          }
        }
      });
    }

    else if (PURCHASE_OFFER.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // Without a purchasing service the reply is STORE_ERROR (70). Without a web view
            // context it is UNKNOWN_ERROR, because purchase needs the activity taken from that
            // context.
            if (_purchasingService != null) {
              if (_dpsWebViewContext != null) {
                final String productId = args.getString(0);
                // A null or empty product id is rejected with INVALID_ARGUMENT_ERROR (10) before
                // any store call.
                if (Strings.isNullOrEmpty(productId)) {
                  callbackContext.error(INVALID_ARGUMENT_ERROR);
                } else {
                  PurchaseOperation purchaseOperation = _purchasingService.purchase(
                      _dpsWebViewContext.getDpsActivity(), productId);
                  // Waits on this background thread until the store flow finishes.
                  purchaseOperation.waitForCompletion();
                  if (purchaseOperation.getState() == OperationState.COMPLETED) {
                    callbackContext.success(); //no JSON
                  } else {
                    Throwable ex = purchaseOperation.getThrowable();
                    // Failure causes map to codes: an IOException or NETWORK_UNAVAILABLE gives 41,
                    // payment cancelled gives 71, product not available gives 72, a store error
                    // gives 70, project configuration gives 81, and anything else gives 0.
                    if (ex instanceof IOException) {
                      callbackContext.error(NETWORK_ERROR);
                    } else if (ex instanceof EntitlementException) {
                      EntitlementException entitlementException = (EntitlementException) ex;
                      if (entitlementException.getErrorCode() == ViewerExceptionCode.PAYMENT_CANCELLED) {
                        callbackContext.error(STORE_PAYMENT_CANCELLED_ERROR);
                      } else if (entitlementException.getErrorCode() == ViewerExceptionCode.PRODUCT_NOT_AVAILABLE) {
                        callbackContext.error(STORE_PRODUCT_NOT_AVAILABLE_ERROR);
                      } else if (entitlementException.getErrorCode() == ViewerExceptionCode.STORE_ERROR) {
                        callbackContext.error(STORE_ERROR);
                      } else if (entitlementException.getErrorCode() == ViewerExceptionCode.PROJECT_CONFIGURATION) {
                        callbackContext.error(PROJECT_CONFIGURATION_ERROR);
                      } else if (entitlementException.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE){
                        callbackContext.error(NETWORK_ERROR);
                      } else {
                        callbackContext.error(UNKNOWN_ERROR);
                      }
                    } else {
                      callbackContext.error(UNKNOWN_ERROR);
                    }
                  }
                }
              } else {
                DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "_dpsWebViewContext is NULL");
                callbackContext.error(UNKNOWN_ERROR); //can't call purchase without context
              }
            } else {
              DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "No purchasing configured");
              callbackContext.error(STORE_ERROR);
            }
          } catch (JSONException | InterruptedException | OperationException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
          }
        }
      });
    }

    // restoring purchases is not supported
    else if (RESTORE_PURCHASES.equals(action)) {
      // Answered right away on the calling thread with NOT_SUPPORTED_ERROR (1); the executor is
      // not used.
      callbackContext.error(NOT_SUPPORTED_ERROR);
    }

    else if (GET_SUBSCRIPTION_INFO.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // Every call that is not throttled is recorded by the limiter, because this path
            // always reaches the service.
            if (_getSubscriptionInfoLimiter.isLimited()) {
              callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
            } else {
              // The service returns a JSON string, which is parsed into an object, or JSON null
              // when the string is null. A malformed string throws JSONException and yields
              // UNKNOWN_ERROR.
              String subscriptionState = _entitlementService.getSubscriptionInfo();
              // subscriptionOffers is always returned as an empty array
              JSONObject result = new JSONObject();
              result.put("subscriptionOffers", new JSONArray());
              result.put("subscriptionState", subscriptionState != null ? new JSONObject(subscriptionState) : JSONObject.NULL);
              callbackContext.success(result);
            }
          } catch (JSONException | EntitlementException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
          } catch (IOException e) {
            callbackContext.error(NETWORK_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
          }
        }
      });
    }
    else {
      DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Unsupported method: %s", action);
      return false;
    }
    return true;
  }

  /**
   * Although declared after execute, these fields are set when the plugin is constructed, so they
   * exist before any action runs. With a limit of 60 over 60 seconds, a 61st counted call within
   * 60 seconds of the oldest stored one gets NETWORK_RATE_LIMIT_EXCEEDED (42).
   */
  private RateLimiter _getOffersLimiter = new RateLimiter(60, 60); // 60 calls per 60 seconds
  private RateLimiter _getSubscriptionInfoLimiter = new RateLimiter(60, 60); // 60 calls per 60 seconds

  /**
   * Builds the offer object sent to the web side. A null offer yields null. A null label,
   * description, price or type becomes JSON null, so those keys stay present, and subscriptionType
   * is always JSON null.
   */
  private JSONObject offerToJSON(Offer offer) throws JSONException {
    if (offer == null) {
      return null;
    }
    JSONObject result = new JSONObject();
    result.put("productId", offer.id);
    result.put("label", offer.label != null ? offer.label : JSONObject.NULL);
    result.put("description", offer.description != null ? offer.description : JSONObject.NULL);
    result.put("price", offer.price != null ? offer.price : JSONObject.NULL);
    result.put("offerType", offer.type != null ? offer.type : JSONObject.NULL);
    //type not supported
    result.put("subscriptionType", JSONObject.NULL);
    result.put("isFree", offer.isFree);
    return result;
  }

}
