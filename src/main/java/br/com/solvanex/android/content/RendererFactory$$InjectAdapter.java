/*
 * Constructs RendererFactory instances and fills their injected fields. Linking resolves five
 * bindings: the executor is the constructor argument and the other four are field dependencies.
 * Provision builds the object with the executor and then injects the four fields.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.pdf.PdfManager;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injection of members to a subtype of {link
 * RendererFactory} and provision via {javax.inject.Inject @Inject}-annoted
 * constructor.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<PdfManager> _pdfManager;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;

  public RendererFactory$$InjectAdapter() {
    // The non-null provide key lets this binding create instances, the members key lets it inject
    // existing ones, and true marks the result as a singleton.
    super("br.com.solvanex.android.content.RendererFactory", "members/br.com.solvanex.android.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to 
   * their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("br.com.solvanex.android.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("br.com.solvanex.android.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.solvanex.android.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor goes in the get set because it is needed to construct the object. The other
    // four go in the members set because they are only assigned after construction.
    getBindings.add(_executor);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public RendererFactory get() {
    // Construction must come first: the factory builds its schedulers from the executor inside its
    // constructor, while the field dependencies only arrive through injectMembers.
    RendererFactory result = new RendererFactory(_executor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    // Sets only fields declared on RendererFactory, since there is no superclass binding to hand
    // off to.
    object._pdfManager = _pdfManager.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
