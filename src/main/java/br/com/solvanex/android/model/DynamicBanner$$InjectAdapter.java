package br.com.solvanex.android.model;

import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Factory to provide instances for model objects that are able to load from the database.
 */
public final class DynamicBanner$$InjectAdapter extends Binding<DynamicBanner> implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {

    private Binding<EntityDeliveryServiceParser> _entityParser;

    /**
     * A binding for the DynamicContent class. We need to inject DynamicContent because
     * this binding may be injecting fields up the hierarchy.
     */
    private Binding<DynamicContent> supertype;

    public DynamicBanner$$InjectAdapter() {
        // Provides DynamicBanner and its members key; false marks it as not a singleton.
        super("br.com.solvanex.android.model.DynamicBanner", "members/br.com.solvanex.android.model.DynamicBanner", false, DynamicBanner.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", DynamicBanner.class, getClass().getClassLoader());
        // Members binding for the superclass, so fields declared further up the hierarchy are
        // injected too.
        supertype = (Binding<DynamicContent>) linker.requestBinding("members/br.com.solvanex.android.model.DynamicContent", DynamicBanner.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are members-injection dependencies; the constructor takes no injected arguments.
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DynamicBanner get() {
        // Uses the package-private no-argument constructor, then fills the injected fields.
        DynamicBanner result = new DynamicBanner();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DynamicBanner object) {
        object._entityParser = _entityParser.get();
        // Superclass fields are filled after this class's own parser field.
        supertype.injectMembers(object);
    }
}
