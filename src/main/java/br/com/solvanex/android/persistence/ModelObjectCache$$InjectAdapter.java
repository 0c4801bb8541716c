/*
 * Dagger binding that creates and injects the singleton ModelObjectCache. attach resolves the
 * application ObjectGraph and the member injection of the ReferenceObjectCache superclass. get
 * calls the no-argument constructor, then injectMembers assigns applicationGraph and passes the
 * object to the superclass injector. attach must run before get or injectMembers, because both
 * binding fields stay null until it does.
 */
package br.com.solvanex.android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's inject() method.
 * Used to inject the members of an instance of @Singleton br.com.solvanex.android.persistence.ModelObjectCache.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache>
        implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
    private Binding<ObjectGraph> applicationGraph;

    private Binding<ReferenceObjectCache> supertype;

    public ModelObjectCache$$InjectAdapter() {
        super("br.com.solvanex.android.persistence.ModelObjectCache", "members/br.com.solvanex.android.persistence.ModelObjectCache", true,
                ModelObjectCache.class);
    }

    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class,
                getClass().getClassLoader());

        supertype = (Binding<ReferenceObjectCache>)
                linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache",
                        ModelObjectCache.class, getClass().getClassLoader(), false, true);
    }

    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> inject) {
        // The constructor takes no arguments, so both dependencies are used only for member
        // injection and go in the inject set.
        inject.add(applicationGraph);
        inject.add(supertype);
    }

    @Override
    public ModelObjectCache get() {
        ModelObjectCache result = new ModelObjectCache();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ModelObjectCache object) {
        // The graph is set after construction, so it is not available inside the constructor.
        object.applicationGraph = applicationGraph.get();
        supertype.injectMembers(object);
    }

}
