/*
 * Single shared factory that opens files as buffered input streams.
 */
package br.com.solvanex.android.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {
    }

    /**
     * Throws FileNotFoundException if the file can't be opened; closing the returned stream also
     * closes the wrapped FileInputStream, and the caller must do so.
     */
    public InputStream createFileInputStream(File cachedFile) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(cachedFile));
    }
}
