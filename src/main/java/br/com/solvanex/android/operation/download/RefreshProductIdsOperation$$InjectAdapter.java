/*
 * Dagger 1 members binding for RefreshProductIdsOperation. attach asks the Linker for the five
 * service bindings and for Operation's members binding, and getDependencies reports all six as
 * member-injection dependencies. injectMembers copies one instance from each service binding into
 * the operation's fields, then injects the superclass. attach has to finish before injectMembers,
 * since every binding field is null until then.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RefreshProductIdsOperation>}
 * that injects its members.
 */
public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation>
        implements MembersInjector<RefreshProductIdsOperation> {
    private Binding<EntitlementHelper> _entitlementHelper;
    private Binding<SettingsService> _settingsService;
    private Binding<HttpUtils> _httpUtils;
    private Binding<LoggingService> _loggingService;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<Operation> supertype;

    public RefreshProductIdsOperation$$InjectAdapter() {
        // A null provide key with a members key means instances are created elsewhere and only
        // have their fields set here.
        super(null, "members/br.com.solvanex.android.operation.download.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each binding is looked up by its fully qualified type name, with the operation class as
        // requester and this adapter's class loader.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.solvanex.android.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", RefreshProductIdsOperation.class, getClass().getClassLoader());
        // The two trailing flags set this request apart from the service lookups above.
        supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members-injection set is filled; getBindings stays untouched because no
        // constructor arguments are supplied here.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entitlementHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(RefreshProductIdsOperation object) {
        object._settingsService = _settingsService.get();
        object._httpUtils = _httpUtils.get();
        object._loggingService = _loggingService.get();
        object._entityParser = _entityParser.get();
        object._entitlementHelper = _entitlementHelper.get();
        // Superclass fields are set last, after all five of this class's fields.
        supertype.injectMembers(object);
    }
}
