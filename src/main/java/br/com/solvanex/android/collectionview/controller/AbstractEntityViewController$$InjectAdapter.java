/*
 * Fills the @Inject fields of AbstractEntityViewController through Dagger's Binding API. The
 * Linker must call attach first: it resolves one binding each for the authentication model,
 * preferences service and chrome customization. getDependencies then reports those bindings so the
 * graph can be checked. injectMembers copies a value from each binding into the controller's
 * package-private fields, so calling it before attach would fail on null bindings.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AbstractEntityViewController>} implementation which satisfies Dagger's
 * requirement for field injection on {@code AbstractEntityViewController}.
 */
public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController>
        implements MembersInjector<AbstractEntityViewController> {

    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<PreferencesService> _preferencesService;

    /**
     * Configure this {@code Binding} appropriately as a members injection adapter. This adapter
     * injects the fields annotated
     * with @Inject of {@code AbstractEntityViewController}.
     */
    public AbstractEntityViewController$$InjectAdapter() {
        // A null provide key with a "members/" key registers this binding only for injecting an
        // existing object, not for building one; false marks it as not a singleton.
        super(null, "members/br.com.solvanex.android.collectionview.controller"
                + ".AbstractEntityViewController", false,
                AbstractEntityViewController.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Bindings are looked up by fully qualified type name, and the controller class is passed
        // as the requester.
        _authenticationModel =
                (Binding<AuthenticationModel>) linker.requestBinding(
                        "br.com.solvanex.android.auth.AuthenticationModel",
                        AbstractEntityViewController.class,
                        getClass().getClassLoader());
        _preferencesService =
                (Binding<PreferencesService>) linker.requestBinding(
                        "br.com.solvanex.android.utils.PreferencesService",
                        AbstractEntityViewController.class,
                        getClass().getClassLoader());
        _chromeCustomization =
                (Binding<ChromeCustomization>) linker.requestBinding(
                        "br.com.solvanex.android.chrome.ChromeCustomization",
                        AbstractEntityViewController.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings) {
        // All three go into the members-injection set and none into getBindings, because
        // construction needs none of them.
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_chromeCustomization);
    }

    @Override
    public void injectMembers(final AbstractEntityViewController object) {
        // Each get() asks the linked binding for a value, so whether the controller receives a
        // shared or fresh instance depends on that binding, not on this adapter.
        object._authenticationModel = _authenticationModel.get();
        object._preferencesService = _preferencesService.get();
        object._chromeCustomization = _chromeCustomization.get();
    }
}
