/*
 * Builds StorageLocation objects either from a directory or from a volume id and capacity with no
 * backing file.
 */
package br.com.solvanex.android.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory
{
    @Inject
    public StorageLocationFactory()
    {
    }

    StorageLocation createStorageLocation(File base)
    {
        StorageLocation instance = null;

        // An IOException from writing the directory's .volumeid or .nomedia file ends here, so
        // callers get null.
        try
        {
            instance = new StorageLocation(base);
        }
        catch (IOException e)
        {
            // allow null to be returned
        }

        return instance;
    }

    StorageLocation createStorageLocation(String volumeId, long capacity)
    {
        return new StorageLocation(volumeId, capacity);
    }
}
