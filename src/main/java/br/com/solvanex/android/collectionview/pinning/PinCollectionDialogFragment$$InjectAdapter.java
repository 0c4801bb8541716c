/*
 * Dagger binding that creates PinCollectionDialogFragment instances and injects its pin manager,
 * background executor and database helper. attach must run first so that the Binding fields are
 * set. get() uses the no-argument constructor and then injects the members. The fragment's own
 * constructor also injects itself through the application graph.
 */
package br.com.solvanex.android.collectionview.pinning;

import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link PinCollectionDialogFragment} instances and
 * injects their {@code @Inject} members.
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {

    /**
     * All three fields stay null until attach resolves them through the linker.
     */
    private Binding<PinManager> _pinManager;

    private Binding<BackgroundExecutor> _executor;

    private Binding<DatabaseUtils> _databaseUtils;

    public PinCollectionDialogFragment$$InjectAdapter() {
        // The first string is the provide key, the second the "members/" key, and false marks the
        // binding as not a singleton.
        super("br.com.solvanex.android.collectionview.pinning.PinCollectionDialogFragment", "members/br.com.solvanex.android.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        this._pinManager = (Binding<PinManager>)linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
        this._executor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
        this._databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency is reported under member injection because none is passed to a
        // constructor.
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PinCollectionDialogFragment get() {
        PinCollectionDialogFragment result = new PinCollectionDialogFragment();
        // The constructor has already injected the fragment, so this second injection overwrites
        // the same fields with values from these bindings.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PinCollectionDialogFragment object) {
        // This direct assignment relies on the fields being package-private within the same
        // package.
        object._pinManager = _pinManager.get();
        object._executor = _executor.get();
        object._databaseUtils = _databaseUtils.get();
    }
}
