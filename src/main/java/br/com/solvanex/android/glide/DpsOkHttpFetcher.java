/*
 * Supplies Glide with the response stream for one image URL. For a DpsGlideUrl, the request goes
 * through EntitlementHelper with the URL's content element and parent collection. Any other
 * GlideUrl gets a plain request built by HttpUtils and run on its client. Glide calls loadData and
 * later cleanup, which closes the stream and the response body that loadData kept.
 */
package br.com.solvanex.android.glide;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.utils.HttpUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an image over HTTP with the app's OkHttp client. Thumbnails of content (DpsGlideUrl)
 * are requested with the content's delivery credentials.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {
    @Inject HttpUtils _httpUtils;
    @Inject EntitlementHelper _entitlementHelper;

    private final GlideUrl _url;
    private ResponseBody _responseBody = null;
    private InputStream _stream = null;
    /**
     * Volatile because cancel may be called from a different thread than loadData.
     */
    private volatile boolean _isCancelled = false;

    /**
     * Glide creates fetchers with new, so the dependencies are injected here.
     */
    public DpsOkHttpFetcher(GlideUrl url) {
        _url = url;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        String url = _url.toStringUrl();
        Response response;
        if (_url instanceof DpsGlideUrl) {
            DpsGlideUrl dpsUrl = (DpsGlideUrl) _url;
            response = _entitlementHelper.performBasicHttpRequest(url, dpsUrl.getContentElement(), dpsUrl.getParentCollection()).response;
        } else {
            Request request = _httpUtils.createRequestBuilder().url(url).build();
            response = _httpUtils.getHttpClient().newCall(request).execute();
        }

        // The body is kept before the status check, so cleanup can still close it when a
        // non-success code throws.
        _responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code() + " for " + url);
        }
        // The flag is checked only once, after the response has arrived. A cancelled load returns
        // null, and cleanup still closes the body.
        if (_isCancelled) {
            return null;
        }
        // The wrapper ties the stream to the body's declared content length.
        _stream = ContentLengthInputStream.obtain(_responseBody.byteStream(), _responseBody.contentLength());
        return _stream;
    }

    @Override
    public void cleanup() {
        try {
            if (_stream != null) {
                _stream.close();
            }
        } catch (IOException e) {
            // Ignored: the stream is finished with.
        }
        if (_responseBody != null) {
            _responseBody.close();
        }
    }

    @Override
    public String getId() {
        // Glide uses this URL cache key as the identity of the fetched data.
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        _isCancelled = true;
    }
}
