/*
 * Lets Dagger inject fields into an OperationProgressBar: attach resolves the ThreadUtils binding
 * through the linker, getDependencies lists it so it gets linked, and injectMembers assigns the
 * resolved instance to the bar's _threadUtils field. The linker has to call attach first, since
 * the binding is null before that.
 */
package br.com.solvanex.android.collectionview.view;

import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressBar$$InjectAdapter extends Binding<OperationProgressBar>
        implements MembersInjector<OperationProgressBar> {
    private Binding<ThreadUtils> _threadUtils;

    public OperationProgressBar$$InjectAdapter() {
        // The null provide key makes this a members-only binding.
        super(null, "members/br.com.solvanex.android.collectionview.view.OperationProgressBar", false, OperationProgressBar.class);
    }

    @Override public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", OperationProgressBar.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override public void injectMembers(OperationProgressBar object) {
        object._threadUtils = _threadUtils.get();
    }
}
