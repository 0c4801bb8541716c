package br.com.solvanex.android.utils;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.operation.exceptions.DistributionException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Classifies low-level I/O failures so that the UI can tell the user whether the network or the
 * disk was at fault.
 */
@Singleton
public class ExceptionUtils {

    public enum DownloadFailureType {
        NETWORK,
        FULL_DISK,
        OTHER
    }

    @Inject
    public ExceptionUtils() {
    }

    /**
     * Wraps an I/O failure in a DistributionException whose code says what went wrong: a full
     * disk, an unreachable network, or anything else as a bad response.
     */
    public DistributionException convertIOException(IOException e) {
        ViewerExceptionCode code;
        if (isDiskFull(e)) {
            code = ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD;
        }
        else if (isNetworkFailure(e)) {
            code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
        }
        else {
            code = ViewerExceptionCode.BAD_RESPONSE;
        }
        return new DistributionException(code, e.getMessage(), e, null, -1);
    }

    /**
     * Looks through the cause chain for a classified DistributionException or a raw I/O failure.
     */
    public DownloadFailureType getDownloadFailureType(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof DistributionException) {
                ViewerExceptionCode code = ((DistributionException) cause).getErrorCode();
                if (code == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                    return DownloadFailureType.NETWORK;
                }
                if (code == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD) {
                    return DownloadFailureType.FULL_DISK;
                }
            }
            else if (cause instanceof IOException) {
                if (isDiskFull((IOException) cause)) {
                    return DownloadFailureType.FULL_DISK;
                }
                if (isNetworkFailure((IOException) cause)) {
                    return DownloadFailureType.NETWORK;
                }
            }
            if (cause.getCause() == cause) {
                break;
            }
        }
        return DownloadFailureType.OTHER;
    }

    private boolean isDiskFull(IOException e) {
        // The platform reports a full volume only through the errno text of the message.
        String message = e.getMessage();
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ENGLISH);
        return lower.contains("enospc") || lower.contains("no space left");
    }

    private boolean isNetworkFailure(IOException e) {
        return e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof SocketTimeoutException || e instanceof NoRouteToHostException
                || e instanceof SocketException;
    }
}
