package com.adobe.dps.contentviewer.webview;

import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code @Inject} fields.
 *
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // The first key lets DpsWebViewClient be requested directly. The false flag makes each request
    // build a new instance rather than share one.
    super("com.adobe.dps.contentviewer.webview.DpsWebViewClient", "members/com.adobe.dps.contentviewer.webview.DpsWebViewClient", false, com.adobe.dps.contentviewer.webview.DpsWebViewClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
public void attach(Linker linker) {
    // Dependencies are looked up by their fully-qualified class name. DpsWebViewClient.class is
    // recorded as the requester when a binding is missing.
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>)linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections. There is no constructor dependency, so getBindings
    // is left empty.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
public DpsWebViewClient get() {
    // The constructor already injects itself from the application graph. injectMembers then
    // assigns the same fields again from the linked bindings.
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code object}
   */
  @Override
public void injectMembers(DpsWebViewClient object) {
    // attach must run first, because until then these bindings are null.
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
