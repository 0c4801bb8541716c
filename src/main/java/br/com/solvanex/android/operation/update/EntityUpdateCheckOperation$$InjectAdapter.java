/*
 * Wires the injected fields of EntityUpdateCheckOperation into the Dagger object graph. attach
 * asks the Linker for one binding per injected collaborator and for a members binding of the
 * Operation superclass. getDependencies reports those same seven bindings so the graph can check
 * and link them. injectMembers then copies a provided instance into each field of an existing
 * operation. attach must run before injectMembers, because every binding field stays null until
 * then.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation>
    implements MembersInjector<EntityUpdateCheckOperation>
{

    @Override
    public void attach(Linker linker)
    {
        // Each key is the fully qualified name of the field's declared type. The class passed as
        // the requester lets the Linker report which class needed a binding it cannot find.
        _httpUtils = (Binding<HttpUtils>)linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>)linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>)linker.requestBinding("br.com.solvanex.android.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", EntityUpdateCheckOperation.class, getClass().getClassLoader());
        // The members/ prefix requests the superclass's field injector rather than a provider. The
        // trailing false and true are the mustHaveInjections and library flags, so Operation is
        // not required to declare injectable fields of its own.
        supertype = (Binding<Operation>)linker.requestBinding("members/br.com.solvanex.android.operation.Operation", EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into the members-injection set, because this adapter only fills
        // fields and never constructs the operation.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_versionedMimeTypes);
        injectMembersBindings.add(_entitlementHelper);
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(EntityUpdateCheckOperation object)
    {
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._versionedMimeTypes = _versionedMimeTypes.get();
        object._entitlementHelper = _entitlementHelper.get();
        object._entityParser = _entityParser.get();
        // Superclass fields are filled last, after this class's own six fields have been set.
        supertype.injectMembers(object);
    }

    public EntityUpdateCheckOperation$$InjectAdapter()
    {
        // A null provide key means this binding can only inject members of an instance made
        // elsewhere; false marks it as not a singleton.
        super(null, "members/br.com.solvanex.android.operation.update.EntityUpdateCheckOperation", false, EntityUpdateCheckOperation.class);
    }

    private Binding<EntitlementHelper> _entitlementHelper;
    private Binding<EntityFactory> _entityFactory;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
    private Binding<Operation> supertype;
}
