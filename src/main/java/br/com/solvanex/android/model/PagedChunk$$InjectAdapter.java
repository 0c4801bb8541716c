/*
 * Builds PagedChunk objects and fills their eight injected instance fields through Dagger
 * bindings. The linker first calls attach, which looks up one binding per dependency by its
 * class-name key. getDependencies then hands those bindings back so the graph can link them before
 * use. get creates a chunk with the no-argument constructor and passes it to injectMembers, which
 * copies a value from each binding into the matching field.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.ExceptionUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PagedChunk$$InjectAdapter extends Binding<PagedChunk> implements MembersInjector<PagedChunk>, Provider<PagedChunk> {
    private Binding<ExceptionUtils> _exceptionUtils;
    private Binding<EntityFactory> _entityFactory;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<EntitlementHelper> _entitlementHelper;

    public PagedChunk$$InjectAdapter() {
        // The provide key is PagedChunk's class name and the members key is that name with a
        // members/ prefix; false marks the binding as non-singleton, so each get returns a new
        // chunk.
        super("br.com.solvanex.android.model.PagedChunk", "members/br.com.solvanex.android.model.PagedChunk", false, PagedChunk.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each cast is unchecked; the key string must match the binding's class name exactly, and
        // PagedChunk.class is named as the class requiring it.
        _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("br.com.solvanex.android.utils.ExceptionUtils", PagedChunk.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", PagedChunk.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", PagedChunk.class, getClass().getClassLoader());
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", PagedChunk.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", PagedChunk.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", PagedChunk.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", PagedChunk.class, getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", PagedChunk.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight bindings go in the members-injection set and none in the get set, because
        // construction takes no arguments and every dependency arrives by field assignment.
        injectMembersBindings.add(_exceptionUtils);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_entitlementHelper);
    }

    @Override
    public PagedChunk get() {
        // The no-argument constructor marks the chunk as persisted, so persist writes nothing
        // until a later change clears that flag.
        PagedChunk result = new PagedChunk();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PagedChunk object) {
        // The target fields are package-private in PagedChunk, which is why this class must live
        // in the same package; whether instances are shared depends on each binding's scope.
        object._exceptionUtils = _exceptionUtils.get();
        object._entityFactory = _entityFactory.get();
        object._settingsService = _settingsService.get();
        object._entityParser = _entityParser.get();
        object._executor = _executor.get();
        object._databaseUtils = _databaseUtils.get();
        object._entitlementService = _entitlementService.get();
        object._entitlementHelper = _entitlementHelper.get();
    }
}
