package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out named preference stores; injected so that tests can substitute the store.
 */
@Singleton
public class SharedPreferencesFactory {
    private final Context _context;

    @Inject
    public SharedPreferencesFactory(Context context) {
        _context = context;
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return _context.getSharedPreferences(name, mode);
    }
}
