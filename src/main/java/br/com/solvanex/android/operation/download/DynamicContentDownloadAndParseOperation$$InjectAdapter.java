package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the {@code @Inject} fields of a
 * {@link DynamicContentDownloadAndParseOperation} and of its superclass.
 */
public final class DynamicContentDownloadAndParseOperation$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperation>
        implements MembersInjector<DynamicContentDownloadAndParseOperation> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<LoggingService> _loggingService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    // Injects the superclass' members.
    private Binding<AbstractDynamicContentDownloadOperation> supertype;

    /**
     * The null provide key means this binding only injects members into an instance made
     * elsewhere; it never constructs one. The false marks it as not a singleton.
     */
    public DynamicContentDownloadAndParseOperation$$InjectAdapter() {
        super(null,
                "members/br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperation",
                false, DynamicContentDownloadAndParseOperation.class);
    }

    /**
     * Requests from the Linker the bindings for each injected field and for
     * the superclass' members.
     */
    @Override
    @SuppressWarnings("unchecked") // Cast to parameterized type from ?.
    public void attach(Linker linker) {
        // These keys are the fully qualified type names of the fields. Renaming or moving a class
        // without updating the string breaks the lookup at link time.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "br.com.solvanex.android.utils.concurrent.BackgroundExecutor",
                DynamicContentDownloadAndParseOperation.class,
                getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding(
                "br.com.solvanex.android.logging.LoggingService",
                DynamicContentDownloadAndParseOperation.class,
                getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
                "br.com.solvanex.android.chrome.ChromeCustomization",
                DynamicContentDownloadAndParseOperation.class,
                getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding(
                "br.com.solvanex.android.utils.FontUtils",
                DynamicContentDownloadAndParseOperation.class,
                getClass().getClassLoader());


                // Link the MembersInjector we're using for our superclass.
                supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding(
                        "members/br.com.solvanex.android.operation.download.AbstractDynamicContentDownloadOperation",
                        DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader(),
                        /* mustHaveInjections = */ false, /* library = */ true);
            }

    /**
     * Adds the field bindings and the superclass binding to the
     * {@code injectMembersBindings} set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // All of them are members injections, since the fields are set on an existing instance and
        // not passed to a constructor.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the fields of {@code object} from the bindings requested by
     * the attach method, then the superclass' members.
     */
    @Override
    public void injectMembers(DynamicContentDownloadAndParseOperation object) {
        // The fields must not be private for these assignments to compile. The subclass fields are
        // set first, then the superclass members are injected.
        object._executor = _executor.get();
        object._loggingService = _loggingService.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
        supertype.injectMembers(object);
    }
}
