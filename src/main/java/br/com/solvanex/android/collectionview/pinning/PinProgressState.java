/*
 * Declares four constants, with no fields or behaviour, naming the phases of a pin download.
 */
package br.com.solvanex.android.collectionview.pinning;

public enum PinProgressState {
    NONE,
    DOWNLOAD_PAUSED,
    DOWNLOAD_ACTIVE,
    DOWNLOAD_COMPLETE;
}
