/*
 * Dagger binding for SocialShareService that builds instances and fills their two injected fields.
 * attach looks up the bindings for DeviceUtils and ArticleEvents. getDependencies reports them as
 * member-injection dependencies. get creates the object with its no-argument constructor and hands
 * it to injectMembers. attach has to run first, because until then both binding fields are null.
 */
package br.com.solvanex.android.socialshare;

import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ArticleEvents> _articleEvents;

  public SocialShareService$$InjectAdapter() {
    // The first key provides the instance and the second, prefixed "members/", injects members.
    // The true flag marks the binding as a singleton, in line with the class's @Singleton.
    super("br.com.solvanex.android.socialshare.SocialShareService", "members/br.com.solvanex.android.socialshare.SocialShareService", true, SocialShareService.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", SocialShareService.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("br.com.solvanex.android.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go only into the members set because the constructor takes no arguments; get reaches
    // them through injectMembers.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_articleEvents);
  }

  @Override
  public SocialShareService get() {
    SocialShareService result = new SocialShareService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SocialShareService object) {
    object._deviceUtils = _deviceUtils.get();
    object._articleEvents = _articleEvents.get();
  }
}
