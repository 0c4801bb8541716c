/*
 * Dagger members injector for PinCollectionArticlesOperation. attach requests bindings for
 * PurgeManager, ExceptionUtils and PinUtils plus the members binding of Operation, getDependencies
 * reports all four, and injectMembers copies each resolved instance into the operation's
 * package-private fields before delegating to the Operation binding. attach has to run first,
 * since the binding fields stay null until it does.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link PinCollectionArticlesOperation}.
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation>
{
    private Binding<PurgeManager> _purgeManager;
    private Binding<ExceptionUtils> _exceptionUtils;
    private Binding<PinUtils> _pinUtils;
    private Binding<Operation> supertype;

    /**
     * Only a members key is given and no provide key, so this binding fills fields of operations
     * created with their own constructors; it is not a singleton.
     */
    public PinCollectionArticlesOperation$$InjectAdapter() {super(null, "members/br.com.solvanex.android.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);}


    /**
     * Links this injection to instance bindings.
     * During injection, the dependencies of this injection will be found in
     * {@code linker}.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
        _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("br.com.solvanex.android.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
        // Requested with mustHaveInjections false, so linking succeeds even if Operation declares
        // no injected fields of its own.
        supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds this binding's dependencies to {@code injectMembersBindings}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into the members set and none into getBindings, because this adapter
        // only injects fields and never constructs an instance.
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_exceptionUtils);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the members of {@code br.com.solvanex.android.operation.pinning.PinCollectionArticlesOperation}.
     */
    @Override
    public void injectMembers(PinCollectionArticlesOperation object)
    {
        object._purgeManager = _purgeManager.get();
        object._exceptionUtils = _exceptionUtils.get();
        object._pinUtils = _pinUtils.get();
        // Superclass fields are injected last, after the three fields of this class.
        supertype.injectMembers(object);
    }
}
