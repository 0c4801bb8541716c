/*
 * Sets up members injection for HtmlArticleContentViewController through Dagger's linker. attach
 * looks up bindings by key string for the two injected fields and for the superclass's members.
 * getDependencies reports all three as members-injection dependencies, and injectMembers fills the
 * two fields from their bindings before passing the same object to the superclass binding. attach
 * must run before injectMembers, because the three binding fields stay null until then.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation for {@link HtmlArticleContentViewController}.
 */
public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController>
        implements MembersInjector<HtmlArticleContentViewController> {
    private Binding<ContentFactory> _contentFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<AbstractArticleContentViewController> supertype;

    public HtmlArticleContentViewController$$InjectAdapter() {
        // The provide key is null and only a members/ key is given, so this binding injects fields
        // of an instance created elsewhere and does not construct one.
        super(null, "members/br.com.solvanex.android.collectionview.controller.HtmlArticleContentViewController",
                false, HtmlArticleContentViewController.class);
    }

    @Override
    public void attach(Linker attachLinker) {
        _contentFactory = (Binding<ContentFactory>) attachLinker.requestBinding("br.com.solvanex.android.content.ContentFactory",
                HtmlArticleContentViewController.class, getClass().getClassLoader());
        _articleViewUtils =
                (Binding<ArticleViewUtils>) attachLinker.requestBinding("br.com.solvanex.android.collectionview.controller.ArticleViewUtils",
                        HtmlArticleContentViewController.class, getClass().getClassLoader());
        // The members/ key asks for the superclass's field injector, not for an instance of the
        // superclass.
        supertype =
                (Binding<AbstractArticleContentViewController>) attachLinker.requestBinding(
                        "members/br.com.solvanex.android.collectionview.controller.AbstractArticleContentViewController",
                        HtmlArticleContentViewController.class, getClass().getClassLoader(),
                        false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(HtmlArticleContentViewController object) {
        object._contentFactory = _contentFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        // This class's own fields are set first, then the superclass binding fills the inherited
        // fields of the same object.
        supertype.injectMembers(object);
    }

}
