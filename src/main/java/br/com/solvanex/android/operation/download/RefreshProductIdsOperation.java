/*
 * Fetches one article's product ids again from the delivery service and writes them into the
 * article. The href becomes a delivery url, which is requested through the entitlement helper with
 * the product-ids mime type. The response must be successful and carry a valid content type;
 * otherwise an ArticleUpdateError event is logged and an IOException is thrown. A valid body is
 * parsed into a new ArticleDescriptor that the article is updated with, and the response body is
 * closed on every path.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class RefreshProductIdsOperation extends Operation<OperationProgress>
{
    private final Article _article;

    @Inject EntitlementHelper _entitlementHelper;
    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject LoggingService _loggingService;
    @Inject EntityDeliveryServiceParser _entityParser;

    public RefreshProductIdsOperation(final Article article)
    {
        super(true);

        _article = article;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The log falls back to the article id when the name is null.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: %s", _article.getName() != null ? _article.getName() : _article.getId());

        final String productIdsUrl = _settingsService.createDeliveryUrl(_article.getProductIdsHref());
        final EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(productIdsUrl, _article.getPublication().getCurrent(), VersionedEntityMimeTypes.PRODUCT_IDS);
        final ResponseBody responseBody = tokenResponse.response.body();
        try {
            // Either a non-2xx status or an unexpected content type takes the error path; for
            // example, a 200 with the wrong content type still fails.
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, VersionedEntityMimeTypes.PRODUCT_IDS)) {
                final String httpStatusCode = Integer.toString(tokenResponse.response.code());
                DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + tokenResponse.response.code());
                final LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = httpStatusCode;
                clientEventPayload.message = "Invalid product ids response";
                _loggingService.createLogBuilder()
                        .setEntityId(_article.getId())
                        .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload)
                        .send();
                // The exception message is the response body text, read before the finally block
                // closes the body.
                throw new IOException(responseBody.string());
            }

            // The descriptor is new, and only its productIds field is set before it is passed to
            // updateWith with the operation key.
            final ArticleDescriptor articleDescriptor = new ArticleDescriptor();
            articleDescriptor.productIds = _entityParser.parseProductIds(responseBody.byteStream());
            _article.updateWith(_key, this, articleDescriptor, false);
        } finally {
            // The null check covers a response without a body; the close runs on both the success
            // and the error path.
            if (responseBody != null) {
                responseBody.close();
            }
        }

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", _article.getName() != null ? _article.getName() : _article.getId());
    }
}
