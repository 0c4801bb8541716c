/*
 * Lets the injection graph create and fill ExternalIntentHandler instances: attach looks up
 * bindings for AnalyticsTracker, FileUtils and UriUtils by class-name key, getDependencies reports
 * them, and get or injectMembers copies their current values into the handler's fields. attach
 * must run before get or injectMembers, because until then the three binding fields are null.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<FileUtils> _fileUtils;
  private Binding<UriUtils> _uriUtils;

  public ExternalIntentHandler$$InjectAdapter() {
    // The third argument marks the binding as a singleton; the last one names
    // ExternalIntentHandler as the class that requires the dependencies.
    super("br.com.solvanex.android.utils.ExternalIntentHandler", "members/br.com.solvanex.android.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  /**
   * Each binding is requested with ExternalIntentHandler as the requester and this class's loader
   * for lookup.
   */
  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", ExternalIntentHandler.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.solvanex.android.utils.FileUtils", ExternalIntentHandler.class, getClass().getClassLoader());
    _uriUtils = (Binding<UriUtils>) linker.requestBinding("br.com.solvanex.android.utils.UriUtils", ExternalIntentHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_uriUtils);
  }

  /**
   * Builds the handler with its no-argument constructor, then sets the three fields through
   * injectMembers.
   */
  @Override
  public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Each field receives whatever its attached binding provides at call time.
   */
  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._tracker = _tracker.get();
    object._fileUtils = _fileUtils.get();
    object._uriUtils = _uriUtils.get();
  }

}
