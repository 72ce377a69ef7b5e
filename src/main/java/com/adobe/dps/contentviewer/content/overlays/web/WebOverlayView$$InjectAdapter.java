/*
 * Injects a WebOverlayView's fields through Dagger's binding API. attach asks the linker for two
 * bindings: the lifecycle delegate factory, and the members binding of DpsAbstractWebView.
 * getDependencies reports both as members-injection dependencies. injectMembers assigns the
 * factory field, then hands the same instance to the superclass binding. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.adobe.dps.contentviewer.content.overlays.web;

import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link WebOverlayView}, in the form Dagger generates for members injection.
 * Injects the lifecycle delegate factory and then the members of <code>DpsAbstractWebView</code>.
 * 
 * @ingroup overlaystreams
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
    private Binding<DpsAbstractWebView> superBinding;

    public WebOverlayView$$InjectAdapter() {
        // A null provide key registers this binding only under its "members/" key, so it injects
        // fields but never constructs instances.
        super(null, "members/com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
    }
  
    @Override 
    @SuppressWarnings("unchecked") 
    public void attach(Linker linker) {  
          
        _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding(
                "com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);

        // The "members/" key asks for the superclass's field injector, not a provider of
        // DpsAbstractWebView objects.
        superBinding = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.adobe.dps.contentviewer.webview.DpsAbstractWebView",
                    WebOverlayView.class, false, true);
    }
  
    @Override 
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentLifecycleDelegateFactory);
        injectMembersBindings.add(superBinding);
    }
  
    @Override 
    public void injectMembers(WebOverlayView member) {
        member._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
        // The superclass binding fills the inherited injected fields on the same instance.
        superBinding.injectMembers(member);
    }
}
