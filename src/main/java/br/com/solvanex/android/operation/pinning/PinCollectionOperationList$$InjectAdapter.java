/*
 * Dagger adapter that injects the four service fields of an already built
 * PinCollectionOperationList and then its superclass fields. attach requests each binding from the
 * linker, getDependencies reports them as members-injection dependencies, and injectMembers copies
 * values out of them. injectMembers relies on attach having run first, since until then every
 * binding field is null.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<T>} implementation of
 * {@link br.com.solvanex.android.operation.pinning.PinCollectionOperationList} for Dagger.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {

	// Fields.
	private Binding<OperationFactory> _operationFactory;
    /**
     * Set in attach and read in injectMembers.
     */
    private Binding<PinUtils> _pinUtils;
    /**
     * Set in attach and read in injectMembers.
     */
    private Binding<PinManager> _pinManager;
    /**
     * Set in attach and read in injectMembers.
     */
    private Binding<DatabaseUtils> _databaseUtils;
    /**
     * Covers the fields OperationList declares itself.
     */
    private Binding<OperationList> supertype;
	
	// Constructor.
    
    public PinCollectionOperationList$$InjectAdapter() {
        // With a null provide key this adapter never creates instances; the object is built
        // elsewhere with its constructor arguments and only passed in for field injection.
        super(null, "members/br.com.solvanex.android.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
    }

    /* Methods. */
    
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", PinCollectionOperationList.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", PinCollectionOperationList.class, getClass().getClassLoader());
        // Requested by its members key, so it injects fields on the superclass instead of
        // supplying an OperationList.
        supertype = (Binding<OperationList>) linker.requestBinding("members/br.com.solvanex.android.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    /**
     * getBindings is left untouched because no constructor parameters are injected.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Fields are package-private, so they are assigned directly; the superclass binding runs last
     * on the same object.
     */
    @Override
    public void injectMembers(PinCollectionOperationList object) {
        object._operationFactory = _operationFactory.get();
        object._pinUtils = _pinUtils.get();
        object._pinManager = _pinManager.get();
        object._databaseUtils = _databaseUtils.get();
        supertype.injectMembers(object);
    }

}
