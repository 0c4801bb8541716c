/*
 * Injects the fields of a DynamicContentUpdateOperationList through Dagger's members-injection
 * protocol. attach asks the Linker for the ArticleViewUtils binding and for the members binding of
 * the OperationList superclass. getDependencies reports both bindings, and injectMembers sets the
 * field and then lets the superclass binding fill the inherited members. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList>
        implements MembersInjector<DynamicContentUpdateOperationList> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<OperationList> superBinding;

    public DynamicContentUpdateOperationList$$InjectAdapter() {
        // A null provide key registers this adapter only under the members/ key, so it fills the
        // fields of an instance built elsewhere and never constructs one.
        super(null, "members/br.com.solvanex.android.operation.download.DynamicContentUpdateOperationList", false,
                DynamicContentUpdateOperationList.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.ArticleViewUtils",
                DynamicContentUpdateOperationList.class, getClass().getClassLoader());
        // The superclass is requested by its members key with mustHaveInjections false, so
        // OperationList is accepted even if it declares no injected fields of its own.
        superBinding = (Binding<OperationList>) linker.requestBinding("members/br.com.solvanex.android.operation.OperationList",
                DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into injectMembersBindings rather than getBindings, because they are
        // used only when members are injected.
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public void injectMembers(DynamicContentUpdateOperationList object) {
        object._articleViewUtils = _articleViewUtils.get();
        // The subclass field is set first, and then the superclass binding injects the inherited
        // members into the same object.
        superBinding.injectMembers(object);
    }

}
