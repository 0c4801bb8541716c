/*
 * Fills the injectable fields of a PdfAssetView that has already been built. Linking resolves a
 * binding for the preferences service and one for the AssetView superclass members. Injection sets
 * the preferences field and then hands off to the superclass binding. It never constructs the view
 * itself.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView>
    implements MembersInjector<PdfAssetView> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<AssetView> supertype;

  public PdfAssetView$$InjectAdapter() {
    // The null provide key limits this binding to injecting members into an existing instance, and
    // false marks it as not a singleton.
    super(null, "members/br.com.solvanex.android.content.PdfAssetView", false, PdfAssetView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to 
   * their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
    // Requested under the members key of AssetView, so that binding fills the superclass's own
    // injectable fields.
    supertype = (Binding<AssetView>) linker.requestBinding("members/br.com.solvanex.android.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PdfAssetView object) {
    object._preferencesService = _preferencesService.get();
    // Runs after the subclass field is set, so the superclass fields are filled by the AssetView
    // binding and not here.
    supertype.injectMembers(object);
  }

}
