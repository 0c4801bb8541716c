/*
 * Dagger binding that builds a PeekabooManager from a Context and a PreferencesService. The linker
 * calls attach first to resolve both bindings by their key strings. getDependencies then reports
 * those bindings, and get reads both to call the manager's constructor. Calling get before attach
 * would dereference null fields.
 */
package br.com.solvanex.android.placeholder.peekaboo;

import android.content.Context;

import br.com.solvanex.android.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager> implements Provider<PeekabooManager> {
  private Binding<Context> context;
  private Binding<PreferencesService> preferencesService;

  public PeekabooManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag (true, to
    // match @Singleton on the class) and the class that requires the binding.
    super("br.com.solvanex.android.placeholder.peekaboo.PeekabooManager", "members/br.com.solvanex.android.placeholder.peekaboo.PeekabooManager", true, PeekabooManager.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PeekabooManager.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", PeekabooManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(preferencesService);
  }

  @Override
  public PeekabooManager get() {
    // Each call constructs a new instance. Sharing a single instance depends on the singleton flag
    // passed in the constructor.
    PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
    return result;
  }
}
