/*
 * Downloads articles.json from a given host on the injected background executor and parses it into
 * ArticleDescriptor objects, blocking the caller until the task ends. HttpUtils supplies the
 * request builder and the client, and ArticlesJsonParser reads the response stream. The task hands
 * its result back through an instance field, and a one-count CountDownLatch keeps execute waiting
 * until then.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadAndParseArticlesJsonOperation {
    @Inject
    HttpUtils _httpUtils;

    @Inject
    ArticlesJsonParser _articlesJsonParser;

    @Inject
    BackgroundExecutor _executor;

    /**
     * Written by the background task and read by execute once the latch opens. It stays null until
     * a parse succeeds.
     */
    private ArrayList<ArticleDescriptor> _articleDescriptors;

    public ArrayList<ArticleDescriptor> execute(final String server) {
        final CountDownLatch _latch = new CountDownLatch(1);

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Request request;
                ResponseBody body;
                Response response;

                try {
                    String articlesJsonUrl = "http://" + server + "/articles.json";
                    request = _httpUtils.createRequestBuilder().url(articlesJsonUrl).build();
                    response = _httpUtils.getHttpClient().newCall(request).execute();
                    body = response.body();
                    try {
                        if (response.isSuccessful()) {
                            _articleDescriptors = _articlesJsonParser.parse(body.byteStream());
                        }
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                } catch (IOException e) {
                    // On failure the result stays unset.
                } finally {
                    // In finally, so the latch opens on every outcome, including runtime
                    // exceptions, and execute stops waiting even when the task fails.
                    _latch.countDown();
                }
            }
        });

        try {
            _latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns the field as it stands, which may be before
            // the download has finished.
            Thread.currentThread().interrupt();
        }

        return this._articleDescriptors;
    }
}
