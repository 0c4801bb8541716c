package br.com.solvanex.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing two steps of object creation/injection for UriUtils.
 */
public final class UriUtils$$InjectAdapter
        extends Binding<UriUtils> implements Provider<UriUtils> {

    /**
     * Constructor
     */
    public UriUtils$$InjectAdapter() {
        // Keys must match the names used in requestBinding. false means a new UriUtils on every
        // get().
        super("br.com.solvanex.android.utils.UriUtils", "members/br.com.solvanex.android.utils.UriUtils", false,
                UriUtils.class);
    }

    /**
     * Instantiates a UriUtils and returns it. This has no dependencies that need to be linked, so no further work needs to be done.
     */
    @Override
    public UriUtils get() {
        // Static fields are not set here; UriUtils$$StaticInjection assigns them.
        UriUtils result = new UriUtils();
        return result;
    }
}
