/*
 * Lets the object graph both create and inject the projects fragment. get() builds the fragment
 * with its no-argument constructor and then calls injectMembers, which fills the fragment's
 * ThreadUtils and PreflightModel fields from bindings resolved in attach. Both dependencies are
 * reported as member-injection dependencies because they go into fields. attach must run before
 * get or injectMembers, since the binding fields are null until then.
 */
package br.com.solvanex.android.preflightview;

import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment> implements Provider<PreflightProjectsFragment>, MembersInjector<PreflightProjectsFragment> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PreflightModel> _preflightModel;

  public PreflightProjectsFragment$$InjectAdapter() {
    // Unlike the adapter's binding, this one has a provide key as well as a members key, so the
    // graph can hand out new fragments; false marks it as not a singleton.
    super("br.com.solvanex.android.preflightview.PreflightProjectsFragment", "members/br.com.solvanex.android.preflightview.PreflightProjectsFragment", false, br.com.solvanex.android.preflightview.PreflightProjectsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", br.com.solvanex.android.preflightview.PreflightProjectsFragment.class, getClass().getClassLoader());
    _preflightModel = (Binding<PreflightModel>) linker.requestBinding("br.com.solvanex.android.preflightview.PreflightModel", br.com.solvanex.android.preflightview.PreflightProjectsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_preflightModel);
  }

  @Override
  public br.com.solvanex.android.preflightview.PreflightProjectsFragment get() {
    // Each call returns a new fragment, fully injected before it is returned.
    br.com.solvanex.android.preflightview.PreflightProjectsFragment result = new br.com.solvanex.android.preflightview.PreflightProjectsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(br.com.solvanex.android.preflightview.PreflightProjectsFragment object) {
    object._threadUtils = _threadUtils.get();
    object._preflightModel = _preflightModel.get();
  }
}
