/*
 * Injects the fields of a ManifestJsonDownloadOperation through Dagger's members-injection
 * protocol. attach resolves the LoggingService and ChromeCustomization bindings, plus the members
 * binding of AbstractDynamicContentDownloadOperation. getDependencies reports all three bindings.
 * injectMembers copies both services into the object and then passes it to the superclass binding
 * for its inherited fields. attach must run first, because every binding field is null until then.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
    private Binding<LoggingService> _loggingService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<AbstractDynamicContentDownloadOperation> superBinding;

    public ManifestJsonDownloadOperation$$InjectAdapter() {
        // A null provide key means this adapter only injects members into an existing instance;
        // the operation itself is built through its constructor.
        super(null, "members/br.com.solvanex.android.operation.download.ManifestJsonDownloadOperation", false,
                ManifestJsonDownloadOperation.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.solvanex.android.logging.LoggingService",
                ManifestJsonDownloadOperation.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization",
                ManifestJsonDownloadOperation.class, getClass().getClassLoader());
        // The superclass is requested by its members key with mustHaveInjections false, so the
        // chain still links even if that class injects nothing itself.
        superBinding = (Binding<AbstractDynamicContentDownloadOperation>)
                linker.requestBinding("members/br.com.solvanex.android.operation.download.AbstractDynamicContentDownloadOperation",
                        ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings are members-injection dependencies; none is needed to provide a new
        // instance.
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public void injectMembers(ManifestJsonDownloadOperation object) {
        object._loggingService = _loggingService.get();
        object._chromeCustomization = _chromeCustomization.get();
        // The superclass injection runs after this class's two fields are set, and both use the
        // same object.
        superBinding.injectMembers(object);
    }

}
