/*
 * Lets Dagger set the central gesture detector on JavascriptEventToViewerGesture: attach resolves
 * its binding by key, getDependencies lists it for members injection, and injectMembers assigns
 * it, which needs attach to have run.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Members Injector for class: br.com.solvanex.android.webview.JavascriptEventToViewerGesture
 *
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<DpsGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // No provide key and not a singleton, so it only injects into instances that already exist.
    super(null, "members/br.com.solvanex.android.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  @Override
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("br.com.solvanex.android.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    // The field is package-private, so this write works from the same package.
    object._centralGestureDetector = _centralGestureDetector.get();
  }

}
