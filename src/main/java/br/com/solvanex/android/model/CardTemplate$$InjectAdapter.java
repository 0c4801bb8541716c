package br.com.solvanex.android.model;

import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CardTemplate>} implementation which satisfies
 * Dagger's infrastructure requirements.
 * <p>Injectable constructor:
 * {@code br.com.solvanex.android.model.CardTemplate()}
 * <p>Injected fields:
 * {@code br.com.solvanex.android.model.CardTemplate._entityParser}
 */
public final class CardTemplate$$InjectAdapter extends Binding<CardTemplate>
    implements MembersInjector<CardTemplate>, Provider<CardTemplate> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  /**
   * Covers the members declared on Entity, so fields injected there are filled as well.
   */
  private Binding<Entity> supertype;

  public CardTemplate$$InjectAdapter() {
    super("br.com.solvanex.android.model.CardTemplate", "members/br.com.solvanex.android.model.CardTemplate", false, CardTemplate.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", CardTemplate.class, getClass().getClassLoader());
    supertype = (Binding<Entity>) linker.requestBinding("members/br.com.solvanex.android.model.Entity", CardTemplate.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<CardTemplate>}.
   */
  @Override public CardTemplate get() {
    // Goes through the no-arg constructor, so provided templates start marked as persisted. Fields
    // are injected only after construction, so the constructor cannot use _entityParser.
    CardTemplate result = new CardTemplate();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<CardTemplate>}.
   */
  @Override public void injectMembers(CardTemplate object) {
    // The subclass field is set first, then the superclass members.
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }

}
