package com.adobe.dps.contentviewer.webview;

import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code @Inject} fields.
 *
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // The provider key is null because there is no @Inject constructor. Callers build instances
    // with a handler and an overlay id, and this binding only fills the three fields.
    super(null, "members/com.adobe.dps.contentviewer.webview.DpsWebViewJavascriptInterface", false, com.adobe.dps.contentviewer.webview.DpsWebViewJavascriptInterface.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
public void attach(Linker linker) {
    // Dependencies are looked up by their fully-qualified class name, with this class recorded as
    // the requester.
    _navigationController = (Binding<NavigationController>)linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field dependencies, reported for cycle detection. getBindings is unused
    // because there are no constructor dependencies.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code object}
   */
  @Override
public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Each get() requires attach to have run first.
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }

}
