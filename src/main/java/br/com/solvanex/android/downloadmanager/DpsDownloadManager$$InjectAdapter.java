/*
 * Dagger binding that builds DpsDownloadManager and fills its three injected fields. attach looks
 * up the bindings for the runnable factory, logging service and network utilities by key, and
 * getDependencies reports them as members-injection dependencies. get calls the no-argument
 * constructor, then injectMembers copies each binding's value into the matching field. attach must
 * run before get or injectMembers, because the binding fields stay null until then.
 */
package br.com.solvanex.android.downloadmanager;

import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Dagger InjectAdapter for {@link DpsDownloadManager} */
public final class DpsDownloadManager$$InjectAdapter extends Binding<DpsDownloadManager> implements Provider<DpsDownloadManager>, MembersInjector<DpsDownloadManager> {
private Binding<DpsDownloadRunnableFactory> _downloadRunnableFactory;
private Binding<LoggingService> _loggingService;
private Binding<NetworkUtils> _networkUtils;
public DpsDownloadManager$$InjectAdapter() {
// The true flag marks the binding as a singleton, matching the @Singleton class; the second key is
// the members-injection key.
super("br.com.solvanex.android.downloadmanager.DpsDownloadManager", "members/br.com.solvanex.android.downloadmanager.DpsDownloadManager", true, DpsDownloadManager.class);
}
@SuppressWarnings("unchecked")
@Override public void attach(Linker linker) {
_downloadRunnableFactory = (Binding<DpsDownloadRunnableFactory>) linker.requestBinding(
"br.com.solvanex.android.downloadmanager.DpsDownloadRunnableFactory", DpsDownloadManager.class, getClass().getClassLoader());
_loggingService = (Binding<LoggingService>) linker.requestBinding(
"br.com.solvanex.android.logging.LoggingService", DpsDownloadManager.class, getClass().getClassLoader());
_networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
"br.com.solvanex.android.utils.NetworkUtils", DpsDownloadManager.class, getClass().getClassLoader());
}
@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
injectMembersBindings.add(_downloadRunnableFactory);
injectMembersBindings.add(_loggingService);
injectMembersBindings.add(_networkUtils);
}
@Override public DpsDownloadManager get() {
DpsDownloadManager result = new DpsDownloadManager();
// The constructor already injects itself through the application graph, so this assigns the three
// fields a second time.
injectMembers(result);
return result;
}
@Override public void injectMembers(DpsDownloadManager object) {
object._downloadRunnableFactory = _downloadRunnableFactory.get();
object._loggingService = _loggingService.get();
object._networkUtils = _networkUtils.get();
}
}
