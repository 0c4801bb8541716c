/*
 * Fills the three injectable fields of a ScrollView2D that has already been built. Linking
 * resolves bindings for thread utilities, the gesture detector and the scroller factory, and
 * injection assigns each field from its binding. It never constructs the view, and with no
 * superclass binding it sets only these three fields.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D>
    implements MembersInjector<ScrollView2D> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;

  public ScrollView2D$$InjectAdapter() {
    // The null provide key limits this binding to member injection on instances built elsewhere,
    // and false means it is not a singleton.
    super(null, "members/br.com.solvanex.android.content.ScrollView2D", false, ScrollView2D.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to 
   * their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("br.com.solvanex.android.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("br.com.solvanex.android.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set because they are assigned to fields and not passed to a
    // constructor.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  @Override
  public void injectMembers(ScrollView2D object) {
    // Each value comes from its linked binding's get, so whether it is shared or fresh depends on
    // how that binding is scoped.
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }

}
