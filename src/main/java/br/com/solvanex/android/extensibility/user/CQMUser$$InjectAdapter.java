/*
 * Wires the injected dependencies of the user plugin through the Dagger 1 linker. First attach
 * resolves one binding for each injected field and one for the members of the CQMCordovaPlugin
 * superclass. Then getDependencies reports those bindings so the graph can check them. After that,
 * get or injectMembers can copy the resolved instances into a CQMUser.
 */
package br.com.solvanex.android.extensibility.user;

import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CQMUser$$InjectAdapter extends Binding<CQMUser> implements MembersInjector<CQMUser>, Provider<CQMUser> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<CQMCordovaPlugin> supertype;

  /**
   * The first key lets the graph provide CQMUser itself and the second lets it inject members
   * only. The false flag marks the binding as not a singleton.
   */
  public CQMUser$$InjectAdapter() {
    super("br.com.solvanex.android.extensibility.user.CQMUser", "members/br.com.solvanex.android.extensibility.user.CQMUser", false, CQMUser.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name. It must match the key under which the graph binds
    // that type, or linking fails for that field.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", CQMUser.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", CQMUser.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", CQMUser.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass injector rather than for a provider. This lets
    // injectMembers hand the fields inherited from CQMCordovaPlugin to it.
    supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/br.com.solvanex.android.extensibility.CQMCordovaPlugin", CQMUser.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are needed only to inject fields. None is a constructor argument, so
    // getBindings stays empty.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CQMUser get() {
    // The no-arg constructor is used because CQMUser takes no constructor dependencies. Its fields
    // are filled in afterwards.
    CQMUser result = new CQMUser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CQMUser object) {
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._networkUtils = _networkUtils.get();
    // The own fields are assigned first and the superclass members after them. Both must be done
    // before the plugin is used.
    supertype.injectMembers(object);
  }
}
