package br.com.solvanex.android.utils;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of performance builds: records method, URL, status, time to the response
 * headers and body size of every request for PerformanceLogger's network log.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = SystemClock.elapsedRealtime();
        Response response;
        try {
            response = chain.proceed(request);
        }
        catch (IOException e) {
            PerformanceLogger.logNetworkRequest(request.method(), request.url().toString(), -1,
                    SystemClock.elapsedRealtime() - start, -1);
            throw e;
        }
        long length = response.body() != null ? response.body().contentLength() : -1;
        PerformanceLogger.logNetworkRequest(request.method(), request.url().toString(), response.code(),
                SystemClock.elapsedRealtime() - start, length);
        return response;
    }
}
