/*
 * Lets Dagger build and member-inject ArticleViewUtils. attach resolves bindings for its
 * BackgroundExecutor and NetworkUtils fields through the Linker, and getDependencies reports them
 * as member-injection dependencies. get creates an instance with the no-argument constructor and
 * fills both fields through injectMembers. attach must run before get or injectMembers, because
 * the two binding fields stay null until then.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing the members of {@link ArticleViewUtils}.  There is a separate {@link Binding}
 * for each of the fields and methods that should be injected, and this is aggregated here.
 */
public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils> implements MembersInjector<ArticleViewUtils>, Provider<ArticleViewUtils> {

    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;

    public ArticleViewUtils$$InjectAdapter() {
        // The first key is the provider key and the second the members-injection key; true marks
        // the binding as a singleton, which matches the @Singleton annotation on ArticleViewUtils.
        super("br.com.solvanex.android.collectionview.controller.ArticleViewUtils", "members/br.com.solvanex.android.collectionview.controller.ArticleViewUtils", true, ArticleViewUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", ArticleViewUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_networkUtils);
    }

    @Override
    public ArticleViewUtils get() {
        ArticleViewUtils result = new ArticleViewUtils();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticleViewUtils object) {
        object._executor = _executor.get();
        object._networkUtils = _networkUtils.get();
    }

}
