/*
 * Supplies UriUtils' two static fields from the dependency graph in two steps. attach asks the
 * linker for the ExternalIntentHandler and SharedResourceUtils bindings and keeps them. inject
 * then reads an instance from each binding and stores it in the matching static field.
 */
package br.com.solvanex.android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * {@code StaticInjection} for {@link UriUtils}.
 */
public final class UriUtils$$StaticInjection extends StaticInjection {
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    
    @Override
    public void attach(Linker linker) {
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("br.com.solvanex.android.utils.ExternalIntentHandler", UriUtils.class,
                                    getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", UriUtils.class,
                                    getClass().getClassLoader());
    }

    /**
     * Needs attach to have run first, because before that both bindings are still null.
     */
    @Override
    public void inject() {
        UriUtils._externalIntentHandler = _externalIntentHandler.get();
        UriUtils._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
