package br.com.solvanex.android.utils;

import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a class with an injectable no arg constructor.
 */
public final class DownloadAndParseArticlesJsonOperation$$InjectAdapter extends Binding<br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation>
    implements MembersInjector<br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation>, Provider<br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<ArticlesJsonParser> _articlesJsonParser;
  private Binding<BackgroundExecutor> _executor;

  public DownloadAndParseArticlesJsonOperation$$InjectAdapter() {
    // The third argument is false, so this binding is not a singleton. Every get() builds a fresh
    // operation, which matters because each instance keeps its own parsed result.
    super("br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation", "members/br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation", false, DownloadAndParseArticlesJsonOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified type names and must match the keys the providing modules register.
    // Otherwise the dependency cannot be linked.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _articlesJsonParser = (Binding<ArticlesJsonParser>) linker.requestBinding("br.com.solvanex.android.utils.ArticlesJsonParser", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve a complete set of dependencies of this
   * binding. The returned set is always complete even if this binding
   * was returned from a partial request such as getDependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field dependencies, so they go in the members set. The no-arg constructor
    // contributes nothing to the other set.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_articlesJsonParser);
    injectMembersBindings.add(_executor);
  }

  @Override public DownloadAndParseArticlesJsonOperation get() {
    // A new instance is created on each call, and its fields are filled before it is returned to
    // the caller.
    DownloadAndParseArticlesJsonOperation result = new DownloadAndParseArticlesJsonOperation();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DownloadAndParseArticlesJsonOperation object) {
    // This relies on attach having run; before that the binding fields are null. The order of the
    // three assignments does not matter.
    object._httpUtils = _httpUtils.get();
    object._articlesJsonParser = _articlesJsonParser.get();
    object._executor = _executor.get();
  }
}
