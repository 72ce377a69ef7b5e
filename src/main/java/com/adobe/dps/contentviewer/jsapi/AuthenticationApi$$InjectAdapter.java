/*
 * Builds AuthenticationApi instances for the Dagger 1 object graph. attach looks up the
 * AuthenticationProvider binding and a members-only JsApiService binding. get constructs the API
 * with the provider and then injects the inherited fields through the supertype binding. The
 * bindings are null until attach has run, so get and injectMembers depend on that call order.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Type: InjectAdapter
 * <p/>
 * Description:
 * injectAdapter for Authentication class
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi>
        implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        // The true flag registers this as a singleton binding, in line with AuthenticationApi's
        // @Singleton annotation.
        super("com.adobe.dps.contentviewer.jsapi.AuthenticationApi", "members/com.adobe.dps.contentviewer.jsapi.AuthenticationApi", true, AuthenticationApi.class);
    }

    @Override public void attach(Linker linker) {
        authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider",
                AuthenticationApi.class);
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService",
                AuthenticationApi.class, false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(authenticationProvider);
        // The provider is reported as needed for construction, and the supertype only for member
        // injection. The linker can then validate both kinds of dependency.
        injectMembersBindings.add(supertype);
    }

    @Override public AuthenticationApi get() {
        AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(AuthenticationApi object) {
        supertype.injectMembers(object);
    }
}
