package br.com.solvanex.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing two steps of object creation/injection for ViewUtils.
 */
public final class ViewUtils$$InjectAdapter
        extends Binding<ViewUtils> implements Provider<ViewUtils> {

    /**
     * Constructor
     */
    public ViewUtils$$InjectAdapter() {
        // true marks a singleton binding, matching @Singleton on ViewUtils.
        super("br.com.solvanex.android.utils.ViewUtils", "members/br.com.solvanex.android.utils.ViewUtils", true,
                ViewUtils.class);
    }

    /**
     * Instantiates a ViewUtils and returns it. This has no dependencies that need to be linked, so no further work needs to be done.
     */
    @Override
    public ViewUtils get() {
        ViewUtils result = new ViewUtils();
        return result;
    }
}
