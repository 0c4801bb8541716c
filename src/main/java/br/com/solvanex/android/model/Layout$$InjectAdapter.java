/*
 * Dagger binding that creates Layout objects and fills their injected fields. attach asks the
 * linker for bindings of the parser, entity factory and signal factory, plus the members binding
 * of Entity, and getDependencies reports all four. get builds a Layout with the no-arg constructor
 * and then injects it. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Layout$$InjectAdapter extends Binding<Layout> implements MembersInjector<Layout>, Provider<Layout> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<SignalFactory> _signalFactory;
  private Binding<Entity> supertype;

  public Layout$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so each get call returns a new Layout.
    super("br.com.solvanex.android.model.Layout", "members/br.com.solvanex.android.model.Layout", false, Layout.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", Layout.class, getClass().getClassLoader());
    // Requests the members-only binding of Entity so the superclass's injected fields are filled
    // as well.
    supertype = (Binding<Entity>) linker.requestBinding("members/br.com.solvanex.android.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Layout get() {
    Layout result = new Layout();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Layout object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._signalFactory = _signalFactory.get();
    supertype.injectMembers(object);
  }

}
