/*
 * Lets Dagger inject fields into an InvalidateLifecycleButton: attach looks up the MemoryManager
 * binding through the linker, getDependencies reports it for linking, and injectMembers copies the
 * resolved instance into the button's _memoryManager field. attach must run before injectMembers,
 * because the binding field stays null until then.
 */
package br.com.solvanex.android.collectionview.view;

import br.com.solvanex.android.content.MemoryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InvalidateLifecycleButton$$InjectAdapter extends Binding<InvalidateLifecycleButton>
        implements MembersInjector<InvalidateLifecycleButton> {
    private Binding<MemoryManager> _memoryManager;

    public InvalidateLifecycleButton$$InjectAdapter() {
        // The provide key is null, so this binding only fills fields of an existing button and
        // never builds one.
        super(null, "members/br.com.solvanex.android.collectionview.view.InvalidateLifecycleButton", false, InvalidateLifecycleButton.class);
    }

    @Override public void attach(Linker linker) {
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.solvanex.android.content.MemoryManager", InvalidateLifecycleButton.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_memoryManager);
    }

    @Override public void injectMembers(InvalidateLifecycleButton object) {
        object._memoryManager = _memoryManager.get();
    }
}
