/*
 * Dagger binding that creates and injects the singleton ApplicationOpenHelper. attach resolves
 * bindings for Context, UpgradeHelper and the member injection of the OrmLiteSqliteOpenHelper
 * superclass. get builds the helper from the context, then calls injectMembers, which sets the
 * upgrade helper field and passes the object to the superclass injector. attach has to run before
 * get or injectMembers, because the binding fields stay null until it does.
 */
package br.com.solvanex.android.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's inject() method.
 * Used to inject the members of an instance of @Singleton br.com.solvanex.android.persistence.ApplicationOpenHelper.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper>
        implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {

    private Binding<Context> contextBinding;
    private Binding<UpgradeHelper> upgradeHelperBinding;
    private Binding<OrmLiteSqliteOpenHelper> supertype;

    public ApplicationOpenHelper$$InjectAdapter() {
        super("br.com.solvanex.android.persistence.ApplicationOpenHelper", "members/br.com.solvanex.android.persistence.ApplicationOpenHelper", true,
                ApplicationOpenHelper.class);
    }

    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class,
                getClass().getClassLoader());
        upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("br.com.solvanex.android.persistence.UpgradeHelper",
                ApplicationOpenHelper.class, getClass().getClassLoader());
        // The "members/" key asks only for member injection of the superclass, not for a way to
        // construct it.
        supertype = (Binding<OrmLiteSqliteOpenHelper>)
                linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper",
                        ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Context is a constructor argument, so it goes in the get set; the other two are used only
     * after construction, so they go in the inject set.
     */
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> inject) {
        get.add(contextBinding);
        inject.add(upgradeHelperBinding);
        inject.add(supertype);
    }

    @Override
    public ApplicationOpenHelper get() {
        ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ApplicationOpenHelper object) {
        // This field is assigned only after the constructor returns, so it is still null while the
        // constructor runs.
        object._upgradeHelper = upgradeHelperBinding.get();
        supertype.injectMembers(object);
    }

}
