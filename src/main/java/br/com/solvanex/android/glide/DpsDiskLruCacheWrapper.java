/*
 * Provides one process-wide disk cache for Glide on top of DiskLruCache. The DiskLruCache is
 * opened lazily in the given directory, and each Key is turned into a file name by
 * DpsSafeKeyGenerator. The static get(directory, maxSize) creates the single instance, and get()
 * hands it to other app code. Writes to one key are serialized by a reference-counted lock object
 * for that key, acquired before the edit and released after it. Reads and deletes take no such
 * lock. IO errors are logged and swallowed, so get then returns null.
 */
package br.com.solvanex.android.glide;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Glide's disk cache, as Glide's DiskLruCacheWrapper builds it, but reachable from the app: pinning
 * copies thumbnails Glide already cached (get()) instead of downloading them again. Entries are
 * named by DpsSafeKeyGenerator.
 */
public class DpsDiskLruCacheWrapper implements DiskCache {
    /**
     * Passed to DiskLruCache.open. With one value per entry, get and put only ever use file index
     * 0.
     */
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    /**
     * Shared by both static get methods, which synchronize on the class.
     */
    private static DpsDiskLruCacheWrapper _wrapper = null;

    private final DpsSafeKeyGenerator _safeKeyGenerator = new DpsSafeKeyGenerator();
    private final File _directory;
    private final int _maxSize;
    private DiskLruCache _diskLruCache;
    /** Per-key locks so that one key is written by one thread at a time. Guarded by itself. */
    private final Map<String, WriteLock> _writeLocks = new HashMap<String, WriteLock>();

    private static final class WriteLock {
        int interestedThreads = 0;
    }

    /**
     * Creates the cache the first time; later calls return the same instance.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        // Only the first call's directory and maxSize take effect; later arguments are ignored.
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    /**
     * @return the cache, or null if Glide has not built it yet.
     */
    public static synchronized DpsDiskLruCacheWrapper get() {
        return _wrapper;
    }

    protected DpsDiskLruCacheWrapper(File directory, int maxSize) {
        _directory = directory;
        _maxSize = maxSize;
    }

    /**
     * Synchronized on the instance, so concurrent first calls open a single DiskLruCache handle
     * rather than two on the same directory.
     */
    private synchronized DiskLruCache getDiskCache() throws IOException {
        if (_diskLruCache == null) {
            _diskLruCache = DiskLruCache.open(_directory, APP_VERSION, VALUE_COUNT, _maxSize);
        }
        return _diskLruCache;
    }

    /**
     * After this, the next getDiskCache call reopens the cache.
     */
    private synchronized void resetDiskCache() {
        _diskLruCache = null;
    }

    @Override
    public File get(Key key) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        File result = null;
        try {
            DiskLruCache.Value value = getDiskCache().get(safeKey);
            if (value != null) {
                result = value.getFile(0);
            }
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.UTILS, "Unable to get from disk cache: %s", e);
        }
        return result;
    }

    @Override
    public void put(Key key, Writer writer) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        // The count is taken before waiting on the lock's monitor and dropped after leaving it, so
        // the map entry lives as long as any writer holds or waits for it. Example: threads A and
        // B put the same key, and the count goes 1, then 2. B blocks on the same object while A
        // writes. A's release leaves 1, and B's leaves 0, which removes the entry.
        WriteLock lock = acquire(safeKey);
        synchronized (lock) {
            try {
                DiskLruCache.Editor editor = getDiskCache().edit(safeKey);
                // Null if another writer is already editing this key.
                if (editor != null) {
                    try {
                        File file = editor.getFile(0);
                        // Commits only if the writer reports success. Otherwise
                        // abortUnlessCommitted in the finally block discards the partial file,
                        // including when write throws.
                        if (writer.write(file)) {
                            editor.commit();
                        }
                    } finally {
                        editor.abortUnlessCommitted();
                    }
                }
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.UTILS, "Unable to put to disk cache: %s", e);
            }
        }
        release(safeKey);
    }

    @Override
    public void delete(Key key) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        try {
            getDiskCache().remove(safeKey);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.UTILS, "Unable to delete from disk cache: %s", e);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getDiskCache().delete();
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.UTILS, "Unable to clear disk cache: %s", e);
        } finally {
            resetDiskCache();
        }
    }

    private WriteLock acquire(String safeKey) {
        synchronized (_writeLocks) {
            WriteLock lock = _writeLocks.get(safeKey);
            if (lock == null) {
                lock = new WriteLock();
                _writeLocks.put(safeKey, lock);
            }
            lock.interestedThreads++;
            return lock;
        }
    }

    private void release(String safeKey) {
        synchronized (_writeLocks) {
            WriteLock lock = _writeLocks.get(safeKey);
            // Removing the entry at zero keeps the map limited to keys that are currently being
            // written or waited on.
            if (lock != null && --lock.interestedThreads == 0) {
                _writeLocks.remove(safeKey);
            }
        }
    }
}
