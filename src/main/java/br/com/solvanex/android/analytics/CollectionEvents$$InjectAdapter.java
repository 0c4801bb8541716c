/*
 * Lets the Dagger object graph build CollectionEvents. attach requests bindings for the tracker,
 * the referral metrics and SearchEvents, and getDependencies lists them as members dependencies.
 * get constructs the object and then fills its fields through injectMembers. attach must have run
 * first, because get and injectMembers both dereference the stored bindings.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CollectionEvents}.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements Provider<CollectionEvents>, MembersInjector<CollectionEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;

  public CollectionEvents$$InjectAdapter() {
    // The constructor passes a provide key and a members key, and the true flag marks the binding
    // as a singleton, matching the @Singleton annotation on CollectionEvents.
    super("br.com.solvanex.android.analytics.CollectionEvents", "members/br.com.solvanex.android.analytics.CollectionEvents", true,
        CollectionEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("br.com.solvanex.android.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependencies are reported only as members bindings, because none of them is a
    // constructor argument.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  @Override
  public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionEvents object) {
    // The SearchEvents instance injected here is the one that trackOpen later asks for the search
    // term and tells to clear its metrics.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }

}
