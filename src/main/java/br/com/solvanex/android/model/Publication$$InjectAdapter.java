/*
 * Dagger binding for Publication. attach looks up bindings for the parser, the entity factory and
 * the Entity members injector, and getDependencies reports all three. get builds a Publication
 * with its no-argument constructor and then fills it through injectMembers.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Publication$$InjectAdapter extends Binding<Publication> implements MembersInjector<Publication>, Provider<Publication> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<Entity> supertype;

  /**
   * The two string keys name the provided type and its members-only form, and false marks this
   * binding as not a singleton.
   */
  public Publication$$InjectAdapter() {
    super("br.com.solvanex.android.model.Publication", "members/br.com.solvanex.android.model.Publication", false, Publication.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
    // This is a members-only key, so the binding injects the fields Entity declares rather than
    // building an Entity.
    supertype = (Binding<Entity>) linker.requestBinding("members/br.com.solvanex.android.model.Entity", Publication.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Publication get() {
    Publication result = new Publication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Publication object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    // Entity's own fields are injected after Publication's two fields have been set.
    supertype.injectMembers(object);
  }
}
