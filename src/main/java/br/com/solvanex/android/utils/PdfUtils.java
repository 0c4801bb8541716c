package br.com.solvanex.android.utils;

import javax.inject.Inject;

/**
 * Holder of the device facts the PDF renderers size their pages and tiles by; filled by the
 * graph's static injection.
 */
public class PdfUtils {
    @Inject
    static DeviceUtils _deviceUtils;

    private PdfUtils() {
    }
}
