/*
 * Dagger members-injection binding that fills the signal factory field of the abstract view model;
 * attach resolves the SignalFactory binding through the linker, and injectMembers copies its
 * instance into the field, so attach must run first.
 */
package br.com.solvanex.android.collectionview.model;

import br.com.solvanex.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel> implements MembersInjector<AbstractContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public AbstractContentViewModel$$InjectAdapter() {
    // No provide key is given, so this binding only injects members; the false flag marks it as
    // not singleton.
    super(null, "members/br.com.solvanex.android.collectionview.model.AbstractContentViewModel", false, AbstractContentViewModel.class);
  }
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", AbstractContentViewModel.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }
  @Override public void injectMembers(AbstractContentViewModel object) {
    // Direct field write works because the field is package-private and this adapter shares its
    // package.
    object._signalFactory = _signalFactory.get();
  }
}
