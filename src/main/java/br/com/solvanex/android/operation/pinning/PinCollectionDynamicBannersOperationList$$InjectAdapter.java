/*
 * Dagger adapter that fills the injected fields of an already built
 * PinCollectionDynamicBannersOperationList. attach looks up one binding per dependency through the
 * linker, getDependencies reports those bindings to the graph, and injectMembers reads from them.
 * attach must therefore run before injectMembers, or the binding fields are still null.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<T>} implementation of
 * {@link PinCollectionDynamicBannersOperationList} for Dagger.
 */
public final class PinCollectionDynamicBannersOperationList$$InjectAdapter extends Binding<PinCollectionDynamicBannersOperationList> implements MembersInjector<PinCollectionDynamicBannersOperationList> {

	// Fields.
    private Binding<OperationFactory> _operationFactory;
    /**
     * Each binding field is set in attach and read in injectMembers.
     */
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    /**
     * Binding for OperationList, so fields declared on the superclass are injected too.
     */
    private Binding<OperationList> supertype;
	
	// Constructor.
    
    public PinCollectionDynamicBannersOperationList$$InjectAdapter() {
        // The null provide key means this adapter only injects members and never constructs an
        // instance, which fits a class whose only constructor takes a Collection.
        super(null, "members/br.com.solvanex.android.operation.pinning.PinCollectionDynamicBannersOperationList", false, PinCollectionDynamicBannersOperationList.class);
    }

    /* Methods. */
    
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
        // Requested by its members key, so it injects OperationList's own fields rather than
        // providing an OperationList.
        supertype = (Binding<OperationList>) linker.requestBinding("members/br.com.solvanex.android.operation.OperationList", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader(), false, true);
    }

    /**
     * All three are members-injection dependencies; getBindings stays empty because no constructor
     * is injected.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Assigns the package-private fields directly, then hands the same object to the superclass
     * binding for its inherited fields.
     */
    @Override
    public void injectMembers(PinCollectionDynamicBannersOperationList object) {
        object._operationFactory = _operationFactory.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        supertype.injectMembers(object);
    }

}
