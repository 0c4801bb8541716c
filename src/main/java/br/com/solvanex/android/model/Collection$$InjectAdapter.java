/*
 * Builds and fills Collection objects for Dagger 1. The linker first calls attach, which looks up
 * one binding for each injected field plus a members binding for the ContentElement superclass.
 * getDependencies then reports those bindings to the linker. After linking, get creates a
 * Collection with its no-argument constructor and hands it to injectMembers. injectMembers copies
 * each dependency into the matching Collection field and then runs the superclass injection.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of a class.
 */
public final class Collection$$InjectAdapter extends Binding<Collection> implements MembersInjector<Collection>, Provider<Collection> {
  /**
   * Each binding stays null until attach runs, so get and injectMembers must not be called before
   * linking.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<FileUtils> _fileUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ContentElement> supertype;

  public Collection$$InjectAdapter() {
    // The two keys register this adapter both as the provider of Collection and as its members
    // injector. The false flag marks the binding as not a singleton, and get builds a new
    // Collection on every call.
    super("br.com.solvanex.android.model.Collection", "members/br.com.solvanex.android.model.Collection", false, Collection.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is called only once
   * all linked bindings have been created.
   */
  @Override public void attach(Linker linker) {
    // Each field binding is looked up by the fully qualified name of its type, with Collection
    // passed as the class that requires it.
    _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", Collection.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", Collection.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("br.com.solvanex.android.utils.FileUtils", Collection.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", Collection.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", Collection.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", Collection.class, getClass().getClassLoader());
    // The "members/" key asks for ContentElement's field injector rather than a provider, so the
    // superclass's own @Inject fields can be filled on this object.
    supertype = (Binding<ContentElement>)linker.requestBinding("members/br.com.solvanex.android.model.ContentElement", Collection.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Registers this binding's dependencies with the given linker.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings are reported as members-injection dependencies, because none is needed to
    // call the Collection constructor.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override public Collection get() {
    // get does not call postConstruct; callers that need chunks and a layout must call it once
    // injection is done.
    Collection result = new Collection();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members of {@code object} that are annotated with
   * {@literal @}Inject.
   */
  @Override public void injectMembers(Collection object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._fileUtils = _fileUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._signalFactory = _signalFactory.get();
    object._entitlementService = _entitlementService.get();
    // The superclass fields are injected after Collection's own fields.
    supertype.injectMembers(object);
  }
}
