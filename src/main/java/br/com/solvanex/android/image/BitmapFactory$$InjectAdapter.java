package br.com.solvanex.android.image;

import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.FileUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing {@link BitmapFactory}'s dependencies.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements Provider<BitmapFactory> {
  /**
   * Resolved in attach and read in get, so attach must run first.
   */
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapUtils> bitmapUtils;
  private Binding<BitmapPool> bitmapPool;
  private Binding<MemoryManager> memoryManager;

  /** Creates a new binding to {@link BitmapFactory}, injecting its dependencies. */
  public BitmapFactory$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching @Singleton on BitmapFactory.
    super("br.com.solvanex.android.image.BitmapFactory", "members/br.com.solvanex.android.image.BitmapFactory", true, BitmapFactory.class);
  }

  /** Links the fields that hold this binding's dependencies. */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are the fully qualified class names; renaming a dependency's class without updating its
    // key breaks linking.
    fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.solvanex.android.utils.FileUtils", BitmapFactory.class, getClass().getClassLoader());
    bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("br.com.solvanex.android.utils.BitmapUtils", BitmapFactory.class, getClass().getClassLoader());
    bitmapPool = (Binding<BitmapPool>) linker.requestBinding("br.com.solvanex.android.image.BitmapPool", BitmapFactory.class, getClass().getClassLoader());
    memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.solvanex.android.content.MemoryManager", BitmapFactory.class, getClass().getClassLoader());
  }

  /** Iterates over this binding's dependencies, adding each to the provided sets. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(fileUtils);
    getBindings.add(bitmapUtils);
    getBindings.add(bitmapPool);
    getBindings.add(memoryManager);
  }

  /** Returns a fully-injected instance of this binding. */
  @Override public BitmapFactory get() {
    // Argument order must match the BitmapFactory constructor.
    BitmapFactory result = new BitmapFactory(fileUtils.get(), bitmapUtils.get(), bitmapPool.get(), memoryManager.get());
    return result;
  }
}
