/*
 * Dagger members injector for PinCollectionBrowsePageOperation. attach requests bindings for
 * DpsSafeKeyGenerator and PurgeManager plus the members binding of FileListDownloadOperation,
 * getDependencies reports all three, and injectMembers sets the two fields before delegating to
 * the superclass binding. attach has to run first, as the binding fields stay null until then.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.glide.DpsSafeKeyGenerator;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link PinCollectionBrowsePageOperation}.
 */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation>
{
    private Binding<PurgeManager> _purgeManager;
    private Binding<FileListDownloadOperation> supertype;
    private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

    /**
     * Only a members key is given and no provide key, so this binding injects fields into
     * operations built by their own constructors; it is not a singleton.
     */
    public PinCollectionBrowsePageOperation$$InjectAdapter() {super(null, "members/br.com.solvanex.android.operation.pinning.PinCollectionBrowsePageOperation", false, PinCollectionBrowsePageOperation.class);}


    /**
     * Links this injection to instance bindings.
     * During injection, the dependencies of this injection will be found in
     * {@code linker}.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("br.com.solvanex.android.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
        // Requested with mustHaveInjections false, so the base class binding resolves even if it
        // declares no injected fields.
        supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds this binding's dependencies to {@code injectMembersBindings}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_safeKeyGenerator);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the members of {@code br.com.solvanex.android.operation.pinning.PinCollectionBrowsePageOperation}.
     */
    @Override
    public void injectMembers(PinCollectionBrowsePageOperation object)
    {
        object._safeKeyGenerator = _safeKeyGenerator.get();
        object._purgeManager = _purgeManager.get();
        // The superclass members are injected after this class's own fields, through the
        // FileListDownloadOperation binding.
        supertype.injectMembers(object);
    }
}
