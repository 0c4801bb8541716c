/*
 * Dagger binding that builds PaywallDialogFragment instances and fills their four injected fields.
 * The linker must call attach before get or injectMembers, because attach resolves the dependency
 * bindings that injectMembers reads. getDependencies reports those bindings as member-injection
 * dependencies only. get returns a new, fully injected fragment on each call.
 * PaywallDialogFragment also uses injectMembers alone, through the application graph in onAttach.
 */
package br.com.solvanex.android.collectionview.paywall;

import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link PaywallDialogFragment} instances and
 * injects their {@code @Inject} members.
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {

    /**
     * Each Binding field stays null until attach runs, so injectMembers before attach would throw
     * a NullPointerException.
     */
    private Binding<ViewFactory> _viewFactory;

    private Binding<AuthenticationModel> _authenticationModel;

    private Binding<EntitlementService> _entitlementService;

    private Binding<DatabaseUtils> _databaseUtils;

    public PaywallDialogFragment$$InjectAdapter() {
        // The first key is for providing instances and the second, prefixed "members/", is for
        // member injection; false means not a singleton, so each get() creates a new fragment.
        super("br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment", "members/br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each lookup is keyed by the dependency's fully qualified class name and records
        // PaywallDialogFragment as the type that needs it.
        this._viewFactory = (Binding<ViewFactory>)linker.requestBinding("br.com.solvanex.android.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
        this._authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
        this._entitlementService = (Binding<EntitlementService>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
        this._databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings because get() uses the no-argument constructor, so all
        // four dependencies come only from member injection.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PaywallDialogFragment get() {
        // The new fragment is injected before it is returned, so callers never see it with null
        // fields.
        PaywallDialogFragment result = new PaywallDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaywallDialogFragment object) {
        // Assigning the fields directly works only because they are package-private and this
        // adapter is in the same package.
        object._viewFactory = _viewFactory.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._databaseUtils = _databaseUtils.get();
    }
}
