package br.com.solvanex.android.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *
 * PersistenceUtils
 *
 * Common utilities methods use during persistence operations.
 *
 */
@Singleton
public class PersistenceUtils {
    /**
     * Annotated so Dagger can construct the singleton instance.
     */
    @Inject
    public PersistenceUtils() {
    }
}
