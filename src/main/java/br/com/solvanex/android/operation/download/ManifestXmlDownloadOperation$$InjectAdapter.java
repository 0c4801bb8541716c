/*
 * Injects the LoggingService and ChromeCustomization fields of ManifestXmlDownloadOperation
 * through Dagger. It then hands the same object to the members binding of
 * AbstractDynamicContentDownloadOperation, so inherited fields are filled too. attach must run
 * before injectMembers, since the bindings are null until linked.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only fills the fields of an operation built through
    // its constructor.
    super(null, "members/br.com.solvanex.android.operation.download.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.solvanex.android.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    // Requested as a library binding that need not have injections of its own.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.download.AbstractDynamicContentDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Superclass fields are injected last, after this class's own two fields.
    supertype.injectMembers(object);
  }
}
