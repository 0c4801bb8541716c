/*
 * Dagger binding that builds UnversionedReference instances and fills their three injected fields.
 * attach must run first: it asks the Linker for the SignalFactory, BackgroundExecutor and
 * OperationFactory bindings, keyed by type name and resolved with this class's loader.
 * getDependencies reports those bindings as members-injection dependencies. get creates a
 * reference with the package-private no-argument constructor and passes it to injectMembers, which
 * copies each binding's current value into the matching field.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnversionedReference$$InjectAdapter
    extends Binding<UnversionedReference> implements MembersInjector<UnversionedReference>, Provider<UnversionedReference>
{
    /**
     * Set by attach and null until then, so injectMembers and get depend on attach having run.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<OperationFactory> _operationFactory;


    public UnversionedReference$$InjectAdapter()
    {
        // The first key is the provider key and the second the members-injection key; false marks
        // the binding as not a singleton, so each get call returns a new instance.
        super("br.com.solvanex.android.model.joins.UnversionedReference<T>",
              "members/br.com.solvanex.android.model.joins.UnversionedReference",
              false, UnversionedReference.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding(
                "br.com.solvanex.android.signal.SignalFactory",
                UnversionedReference.class, getClass().getClassLoader());

        _executor = (Binding<BackgroundExecutor>)linker.requestBinding(
                "br.com.solvanex.android.utils.concurrent.BackgroundExecutor",
                UnversionedReference.class, getClass().getClassLoader());

        _operationFactory = (Binding<OperationFactory>)linker.requestBinding(
                "br.com.solvanex.android.operation.OperationFactory",
                UnversionedReference.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three go into the members set and none into the get set, because the no-argument
        // constructor takes no arguments.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_operationFactory);
    }

    @Override
    public UnversionedReference get()
    {
        UnversionedReference result = new UnversionedReference<>();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UnversionedReference object)
    {
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._operationFactory = _operationFactory.get();
    }
}
