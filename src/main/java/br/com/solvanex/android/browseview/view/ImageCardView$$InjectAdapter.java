/*
 * Injects the dependencies of an ImageCardView as a Dagger 1 members-only binding. attach asks the
 * Linker for one binding per injected field, looked up by the fully qualified type name, plus the
 * members binding of CardView. getDependencies reports all of them so the graph can link and check
 * them. injectMembers then copies an instance from each binding into the matching package-private
 * field and hands the same object to the CardView binding for the superclass's fields. attach must
 * run before the other two methods, since until then every binding field is null.
 */
package br.com.solvanex.android.browseview.view;

import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.BannerEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ImageCardView$$InjectAdapter extends Binding<ImageCardView>
        implements MembersInjector<ImageCardView> {
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;
    private Binding<OperationManager> _operationManager;
    private Binding<ApplicationDownloadManager> _downloadManager;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<OperationFactory> _operationFactory;
    /**
     * Members binding of the superclass, used so CardView's own injected fields are filled after
     * this class's fields.
     */
    private Binding<CardView> supertype;

    public ImageCardView$$InjectAdapter() {
        // A null provide key with the members key means this binding can inject into an existing
        // ImageCardView but never creates one; false marks it as not a singleton, and the class is
        // recorded as what required it.
        super(null, "members/br.com.solvanex.android.browseview.view.ImageCardView", false,
                ImageCardView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the plain class name, so it must match the key under which a module provides
        // that type; the unchecked cast relies on that binding producing the named type.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService",
                ImageCardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService",
                ImageCardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor",
                ImageCardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils",
                ImageCardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents",
                ImageCardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("br.com.solvanex.android.analytics.ArticleEvents",
                ImageCardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("br.com.solvanex.android.analytics.BannerEvents",
                ImageCardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.solvanex.android.utils.FontUtils",
                ImageCardView.class, getClass().getClassLoader());
        _operationManager = (Binding<OperationManager>) linker.requestBinding("br.com.solvanex.android.operation.OperationManager",
                ImageCardView.class, getClass().getClassLoader());
        _downloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("br.com.solvanex.android.operation.download.ApplicationDownloadManager",
                ImageCardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils",
                ImageCardView.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory",
                ImageCardView.class, getClass().getClassLoader());
        // The members/ prefix asks for field injection of CardView rather than a provider; the
        // trailing flags relax the check that the superclass must have injectable members of its
        // own.
        supertype = (Binding<CardView>) linker.requestBinding(
                "members/br.com.solvanex.android.browseview.view.CardView", ImageCardView.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into the get set, because
        // this adapter only fills fields and never calls a constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ImageCardView object) {
        // Each get() may return a new or a shared instance, as decided by that type's own binding.
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
        object._operationManager = _operationManager.get();
        object._downloadManager = _downloadManager.get();
        object._deviceUtils = _deviceUtils.get();
        object._operationFactory = _operationFactory.get();
        // Superclass fields are filled last, after all ImageCardView fields are set.
        supertype.injectMembers(object);
    }

}
