/*
 * Builds the dependency-injection members injector for UnpinCollectionOperation. attach asks the
 * Linker for the PurgeManager and PinUtils bindings, plus the field injector of the Operation
 * supertype. getDependencies reports those three bindings so the graph can link them.
 * injectMembers then fills the two package-private fields on an existing instance and hands the
 * object up to the supertype injector. attach must run before injectMembers, because the binding
 * fields stay null until then.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding factory for members of UnpinCollectionOperation.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<PinUtils> _pinUtils;
    private Binding<Operation> supertype;

    public UnpinCollectionOperation$$InjectAdapter() {
        // The provide key is null, so this binding only injects fields into an instance created
        // elsewhere and never constructs one.
        super(null, "members/br.com.solvanex.android.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>)linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>)linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
        // The "members/" prefix asks for Operation's field injector rather than a provider, so the
        // superclass's own @Inject fields get filled too.
        supertype = (Binding<Operation>)linker.requestBinding("members/br.com.solvanex.android.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(UnpinCollectionOperation object) {
        object._purgeManager = _purgeManager.get();
        object._pinUtils = _pinUtils.get();
        // The subclass fields are set first, and the supertype's fields are filled after them.
        supertype.injectMembers(object);
    }

}
