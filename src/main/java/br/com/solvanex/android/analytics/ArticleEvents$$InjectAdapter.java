/*
 * Creates ArticleEvents for Dagger and wires in the tracker, the collection and search event
 * helpers, the referral metrics and the settings it uses. attach resolves each dependency binding
 * by its class-name key. getDependencies hands them to the graph as field-injection dependencies.
 * get calls the no-argument constructor, then injectMembers copies each binding's current value
 * into the matching field.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@code ArticleEvents} and injects its fields.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    // true flags a singleton binding, in line with the @Singleton on ArticleEvents; the class
    // argument records which type required this binding.
    super("br.com.solvanex.android.analytics.ArticleEvents", "members/br.com.solvanex.android.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    // The tracker is requested by the same key its own adapter provides, so ArticleEvents receives
    // the singleton tracker along with its opt-in state.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("br.com.solvanex.android.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleEvents get() {
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleEvents object) {
    // Writing straight into the package-private fields works only because this adapter shares
    // ArticleEvents' package, so renaming or moving one of those fields breaks this method.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }
}
