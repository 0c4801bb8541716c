/*
 * Lets Dagger inject fields into an OperationProgressWheel and into the fields it inherits from
 * ProgressWheel. attach requests the ThreadUtils binding and a members binding for ProgressWheel,
 * and getDependencies reports both. injectMembers sets this class's field and then hands the same
 * object to the superclass binding.
 */
package br.com.solvanex.android.collectionview.view;

import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressWheel$$InjectAdapter extends Binding<OperationProgressWheel>
        implements MembersInjector<OperationProgressWheel> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ProgressWheel> supertype;

    public OperationProgressWheel$$InjectAdapter() {
        super(null, "members/br.com.solvanex.android.collectionview.view.OperationProgressWheel", false, OperationProgressWheel.class);
    }

    @Override public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", OperationProgressWheel.class, getClass().getClassLoader());
        // The key starts with "members/", so this binding injects ProgressWheel's fields into the
        // existing object rather than supplying a new instance.
        supertype = (Binding<ProgressWheel>) linker.requestBinding("members/br.com.solvanex.android.collectionview.view.ProgressWheel", OperationProgressWheel.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(supertype);
    }

    @Override public void injectMembers(OperationProgressWheel object) {
        object._threadUtils = _threadUtils.get();
        supertype.injectMembers(object);
    }
}
