/*
 * Combines a cache key string with a Glide signature into one Key. It is used to derive the safe
 * file names of pinned assets. equals, hashCode and the digest update all use both parts.
 */
package br.com.solvanex.android.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A key that uses the original cache key and an input signature
 * to generate a unique cache key.
 */
public class DpsOriginalKey implements Key {
    private final String id;
    private final Key signature;

    public DpsOriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DpsOriginalKey that = (DpsOriginalKey) o;

        // Both parts must match. Two keys with the same id but different signatures are different
        // keys.
        return id.equals(that.id) && signature.equals(that.signature);

    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        // Uses the common 31 multiplier. For example, id hash 1 and signature hash 2 give 31 * 1 +
        // 2 = 33.
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id bytes go in first and the signature bytes after. Reversing the order would change
        // every digest and so every derived file name.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
