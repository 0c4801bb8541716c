package br.com.solvanex.android.model.factory;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EntityFactory>} implementation which satisfies JIT injections of the
 * {@link EntityFactory} class.
 */
public final class EntityFactory$$InjectAdapter extends Binding<EntityFactory> implements MembersInjector<EntityFactory>, Provider<EntityFactory> {

    private Binding<ObjectGraph> _applicationGraph;
    private Binding<HttpUtils> _httpUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<SettingsService> _settingsService;

    public EntityFactory$$InjectAdapter() {
        super("br.com.solvanex.android.model.factory.EntityFactory", "members/br.com.solvanex.android.model.factory.EntityFactory", true, EntityFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified type name bound in the graph; EntityFactory.class is
        // passed as the class that requires it.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", EntityFactory.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", EntityFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", EntityFactory.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", EntityFactory.class, getClass().getClassLoader());
    }

    /**
     * Used internally collect dependencies of entity to use in
     * dependency graph optimization and cycle detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are members bindings; the no-argument constructor needs none.
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract
     * for {@code Provider<> bindings}.
     */
    @Override
    public EntityFactory get() {
        // Construct first, then inject. Until injectMembers runs, the fields are null.
        EntityFactory result = new EntityFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields which are visible to this bindings
     */
    @Override
    public void injectMembers(EntityFactory object) {
        object._applicationGraph = _applicationGraph.get();
        object._operationFactory = _operationFactory.get();
        object._settingsService = _settingsService.get();
        object._httpUtils = _httpUtils.get();
    }
}
