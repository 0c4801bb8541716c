package br.com.solvanex.android.utils;

/**
 * Something that accepts changes only from the holder of a key it handed out.
 */
public interface KeyValidator {
    boolean validateKey(ModificationKey key);
}
