/*
 * Dagger members injector for SharedResourceDownloadOperation. attach resolves two bindings
 * through the Linker: one for PurgeManager and one for the superclass members. getDependencies
 * reports both to the graph. injectMembers assigns _purgeManager and then hands the same object to
 * the superclass injector. attach must run before injectMembers, because both binding fields start
 * null.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} for {@link SharedResourceDownloadOperation}.
 */
public final class SharedResourceDownloadOperation$$InjectAdapter extends Binding<SharedResourceDownloadOperation> implements MembersInjector<SharedResourceDownloadOperation> {
	private Binding<PurgeManager> _purgeManager;
	private Binding<FileListDownloadOperation> supertype;

	public SharedResourceDownloadOperation$$InjectAdapter() {
		// No provide key is given, only a members key, so this binding can inject fields into an
		// existing instance but cannot construct one.
		super(null, "members/br.com.solvanex.android.operation.download.SharedResourceDownloadOperation", false, SharedResourceDownloadOperation.class);
	}

	@Override
	public void attach(Linker linker) {
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", SharedResourceDownloadOperation.class, getClass().getClassLoader());
		// The superclass members key lets injection continue up the hierarchy into whatever
		// members FileListDownloadOperation's binding injects.
		supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.FileListDownloadOperation", SharedResourceDownloadOperation.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both are field-injection dependencies, so both go into injectMembersBindings and neither
		// goes into getBindings.
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(SharedResourceDownloadOperation object) {
		object._purgeManager = _purgeManager.get();
		supertype.injectMembers(object);
	}

}
