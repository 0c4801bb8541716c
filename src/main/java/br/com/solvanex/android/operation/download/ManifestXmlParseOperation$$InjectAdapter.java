/*
 * Dagger 1 members binding for ManifestXmlParseOperation. attach resolves the PurgeManager binding
 * and Operation's members binding through the Linker, getDependencies reports both, and
 * injectMembers fills the purge manager field and then hands the object to the superclass binding.
 * attach must run before injectMembers, because both binding fields are null until then.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ManifestXmlParseOperation>}
 * that injects its members.
 */
public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation>
        implements MembersInjector<ManifestXmlParseOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<Operation> supertype;

    public ManifestXmlParseOperation$$InjectAdapter() {
        // Only a members key is given and the provide key is null, so this binding fills the
        // fields of an instance built elsewhere rather than constructing one.
        super(null, "members/br.com.solvanex.android.operation.download.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ManifestXmlParseOperation object) {
        object._purgeManager = _purgeManager.get();
        // Superclass members are injected after this class's own field, through the Operation
        // members binding requested in attach.
        supertype.injectMembers(object);
    }
}
