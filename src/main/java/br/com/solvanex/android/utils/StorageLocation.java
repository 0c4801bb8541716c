package br.com.solvanex.android.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Represents a location to store downloads.
 */
public class StorageLocation
{
    /**
     * Null only for instances built from a volume id and capacity, which have no directory behind
     * them.
     */
    private final File _file;
    private final boolean _isInternal;

    private String _volumeId = null;
    private Long _totalBytes = null;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;

    /**
     * Creates and configures a new instance using the specified file.
     * @param base
     * @throws IOException
     */
    StorageLocation(File base) throws IOException
    {
        // Injection must come first because _fileUtils is used below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if(base == null)
        {
            // Thrown explicitly because the factory only catches IOException, so a null base
            // reaches the caller.
            throw new NullPointerException("file must not be null");
        }

        _file = base;
        // Only the app's own external files dir counts as internal. It gets the fixed id
        // "internal" and no marker files.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));
        _fileUtils.ensureDirExists(_file, FileUtils.DirectoryLocation.DATA);

        if (!_isInternal)
        {
            // The id is kept in the directory itself so the same volume keeps its id across runs.
            // A missing first line or a read failure causes a fresh UUID to overwrite the file.
            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
            boolean hasId = volumeIdFile.exists();
            if (hasId)
            {
                try
                {
                    // just take the first line of the file as an id
                    final String id = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
                    if (id == null)
                    {
                        hasId = false;
                    }
                    else
                    {
                        _volumeId = id;
                    }
                }
                catch (IOException e)
                {
                    hasId = false;
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                }
            }

            if (!hasId)
            {
                final String id = UUID.randomUUID().toString();

                try
                {
                    _fileUtils.write(id.getBytes(Charsets.UTF_8), volumeIdFile);
                    _volumeId = id;
                }
                catch (IOException e)
                {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    // A volume whose id cannot be saved is rejected; the factory turns this into a
                    // null location.
                    throw e;
                }
            }

            // try to ensure the dir is not indexed by adding a .nomedia file
            File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
            if (!nomediaFile.exists())
            {
                try
                {
                    _fileUtils.touch(nomediaFile);
                }
                catch (IOException e)
                {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        }
        else
        {
            _volumeId = "internal";
        }
    }

    /**
     * Location without a directory: free bytes are always 0, and total bytes is the given
     * capacity.
     */
    StorageLocation(String volumeId, long capacity)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        _totalBytes = capacity;
        _isInternal = false;
        _file = null;
    }

    /**
     * Gets whether writing to the storage path is allowed.
     *
     * @return {@code true} if writing allowed, {@code false} otherwise
     */
    public boolean canWrite()
    {
        return _fileUtils.canWriteCompat(_file);
    }

    /**
     * Gets the identifier of the storage volume.
     *
     * @return identifier for the volume
     */
    public String getVolumeId()
    {
        return _volumeId;
    }

    /**
     * Gets the capacity of the backing storage volume in bytes.
     *
     * @return capacity of the volume
     */
    public long getTotalBytes()
    {
        if (_totalBytes == null)
        {
            // Read once and cached, so later changes in volume size are not seen. Gives 0 when
            // there is no directory.
            _totalBytes = _file == null ? 0 : _file.getTotalSpace();
        }

        return _totalBytes;
    }

    /**
     * Gets the available space on the backing storage volume in bytes.
     * This is the maximum possible size of a new file if a deletion does not occur.
     *
     * @return available space, may be 0
     */
    public long getFreeBytes()
    {
        return _file == null ? 0 : _file.getUsableSpace();
    }

    /**
     * Gets whether the storage is internal.
     *
     * @return <code>true</code> if internal, <code>false</code> otherwise
     */
    public boolean isInternal()
    {
        return _isInternal;
    }

    /**
     * Gets the hash-code for the storage's backing file and volumeId.
     *
     * @return the hashcode
     */
    @Override
    public int hashCode()
    {
        // Kept consistent with equals: both use file and volume id.
        return Objects.hashCode(_file, _volumeId);
    }

    /**
     * Gets whether the other object is equal to this instance.
     * <p/>
     * Two instances are equal if they have the same backing file and {@link #getVolumeId()}.
     *
     * @param o - the object to check for equality
     * @return true if equal, false otherwise
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof StorageLocation)
        {
            final StorageLocation other = (StorageLocation) o;
            // Directory-less instances have a null file, so they compare by volume id alone.
            return Objects.equal(_file, other._file) && Objects.equal(_volumeId, other._volumeId);
        }

        return false;
    }

    /**
     * Gets a representation of this instance. Useful for logging.
     *
     * @return
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("file", _file).add("volumedId", _volumeId).toString();
    }
}
