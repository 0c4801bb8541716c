/*
 * Fills the two injected fields of SharedResourceUpdateCheckOperation from the Dagger object
 * graph, then hands the same instance to the Operation superclass's members binding. attach must
 * run first, because the binding fields are null until the Linker resolves them. getDependencies
 * lists all three bindings so the graph can link them.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceUpdateCheckOperation$$InjectAdapter extends Binding<SharedResourceUpdateCheckOperation>
    implements MembersInjector<SharedResourceUpdateCheckOperation>
{

    @Override
    public void attach(Linker linker)
    {
        _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
        // The members/ key asks for the superclass's field injector. The trailing false and true
        // let Operation have no injectable fields and mark it as library code.
        supertype = (Binding<Operation>)linker.requestBinding("members/br.com.solvanex.android.operation.Operation", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entitlementHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(SharedResourceUpdateCheckOperation object)
    {
        object._settingsService = _settingsService.get();
        object._entitlementHelper = _entitlementHelper.get();
        supertype.injectMembers(object);
    }

    public SharedResourceUpdateCheckOperation$$InjectAdapter()
    {
        // A null provide key means instances are never constructed here, only injected; false
        // marks the binding as not a singleton.
        super(null, "members/br.com.solvanex.android.operation.update.SharedResourceUpdateCheckOperation", false, SharedResourceUpdateCheckOperation.class);
    }

    private Binding<EntitlementHelper> _entitlementHelper;
    private Binding<SettingsService> _settingsService;
    private Binding<Operation> supertype;
}
