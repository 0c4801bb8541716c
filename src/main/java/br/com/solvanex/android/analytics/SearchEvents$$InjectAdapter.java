/*
 * Lets the Dagger object graph build SearchEvents. attach requests the tracker binding and the
 * referral metrics binding, and getDependencies reports both as members dependencies. get creates
 * the object and injects its two fields. attach must run before get or injectMembers.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SearchEvents}.
 */
public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents> implements Provider<SearchEvents>, MembersInjector<SearchEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public SearchEvents$$InjectAdapter() {
    // The constructor passes a provide key and a members key, and the true flag makes the binding
    // a singleton, which matches the @Singleton annotation on SearchEvents.
    super("br.com.solvanex.android.analytics.SearchEvents", "members/br.com.solvanex.android.analytics.SearchEvents", true,
        SearchEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so the set of constructor dependencies stays empty.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public SearchEvents get() {
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
