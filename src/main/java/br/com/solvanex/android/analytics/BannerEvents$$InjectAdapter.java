/*
 * Lets the Dagger object graph build BannerEvents. attach looks up the bindings for the tracker,
 * the collection events and the referral metrics by their keys, and getDependencies reports them
 * to the graph. get then creates the object with its no-argument constructor and fills the three
 * fields through injectMembers. attach must run before get or injectMembers, because both of them
 * read the bindings that attach stores.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link BannerEvents}.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements Provider<BannerEvents>, MembersInjector<BannerEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;

  public BannerEvents$$InjectAdapter() {
    // The first key lets the graph provide the type, and the second lets it inject members into an
    // existing instance. The true flag marks the binding as a singleton, which matches the
    // @Singleton annotation on BannerEvents.
    super("br.com.solvanex.android.analytics.BannerEvents", "members/br.com.solvanex.android.analytics.BannerEvents", true,
        BannerEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set only, because the constructor takes no arguments
    // and every dependency arrives by field injection.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BannerEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
