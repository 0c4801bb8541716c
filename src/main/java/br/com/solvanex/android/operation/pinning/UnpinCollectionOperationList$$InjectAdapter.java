/*
 * Builds the dependency-injection members injector for UnpinCollectionOperationList. attach
 * resolves the CollectionEvents and PinManager bindings through the Linker, along with the field
 * injector of the OperationList supertype. getDependencies lists those three bindings for linking.
 * injectMembers copies the resolved instances into the list's package-private fields and then lets
 * the supertype injector fill OperationList's own fields. Calling injectMembers before attach
 * would hit null bindings.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding factory for members of UnpinCollectionOperationList.
 */
public final class UnpinCollectionOperationList$$InjectAdapter extends Binding<UnpinCollectionOperationList> implements MembersInjector<UnpinCollectionOperationList> {
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<PinManager> _pinManager;
    private Binding<OperationList> supertype;

    public UnpinCollectionOperationList$$InjectAdapter() {
        // With no provide key, this binding only injects an existing instance and never creates
        // one.
        super(null, "members/br.com.solvanex.android.operation.pinning.UnpinCollectionOperationList", false, UnpinCollectionOperationList.class);
    }

    @Override
    public void attach(Linker linker) {
        _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", UnpinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>)linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", UnpinCollectionOperationList.class, getClass().getClassLoader());
        // The "members/" key asks for OperationList's field injector, so inherited @Inject fields
        // are also set.
        supertype = (Binding<OperationList>)linker.requestBinding("members/br.com.solvanex.android.operation.OperationList", UnpinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(UnpinCollectionOperationList object) {
        object._collectionEvents = _collectionEvents.get();
        object._pinManager = _pinManager.get();
        supertype.injectMembers(object);
    }

}
