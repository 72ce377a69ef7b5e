package com.adobe.dps.contentviewer.entitlement;

import com.adobe.dps.contentviewer.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DirectEntitlementParser>} implementation which satisfies
 * Dependency Injection requests for {@code DirectEntitlementParser} instances.
 * The returned instance will have its {@code @Inject}-annotated members
 * injected - see {@link #get()} for more information.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>
    implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  /**
   * Injects the inherited BaseXmlParser members, so fields declared there are set too.
   */
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // Arguments are the provide key, the members key, the singleton flag and the requiring class.
    super("com.adobe.dps.contentviewer.entitlement.DirectEntitlementParser", "members/com.adobe.dps.contentviewer.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Members-only key; this binding is not required to have injections and is marked as library.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding(
        "members/com.adobe.dps.contentviewer.utils.BaseXmlParser", DirectEntitlementParser.class,
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered only for member injection, because the constructor takes no arguments.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of {@code DirectEntitlementParser}. The returned
   * instance will be fully-injected - its {@code @Inject}-annotated members
   * will be injected.
   */
  @Override
  public DirectEntitlementParser get() {
    // The no-argument constructor runs first; supertype members are injected afterwards.
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject}-annotated members within the given
   * instance.
   */
  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
