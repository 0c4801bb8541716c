package br.com.solvanex.android.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File names for keys: the lowercase hex SHA-256 of the key's disk-cache bytes, as Glide's own
 * SafeKeyGenerator makes them. The Glide disk cache and pinned thumbnails both use these names, so
 * a file can be copied from one to the other.
 */
@Singleton
public class DpsSafeKeyGenerator {
    private static final int MAX_REMEMBERED_KEYS = 1000;

    private final Map<Key, String> _loadIdToSafeHash = new LinkedHashMap<Key, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, String> eldest) {
            return size() > MAX_REMEMBERED_KEYS;
        }
    };

    @Inject
    public DpsSafeKeyGenerator() {
    }

    public String getSafeKey(Key key) {
        synchronized (_loadIdToSafeHash) {
            String safeKey = _loadIdToSafeHash.get(key);
            if (safeKey != null) {
                return safeKey;
            }
        }

        String safeKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(digest);
            safeKey = String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        synchronized (_loadIdToSafeHash) {
            _loadIdToSafeHash.put(key, safeKey);
        }
        return safeKey;
    }
}
