/*
 * Wires an AuthenticationHandlerFactory for Dagger. attach looks up the LibraryModel binding
 * through the Linker, and getDependencies reports it as a member-injection dependency. get builds
 * the factory with its no-argument constructor, then fills _libraryModel through injectMembers.
 * attach must run before get or injectMembers, because _libraryModel stays null until then.
 */
package com.adobe.dps.contentviewer.auth;

import com.adobe.dps.contentviewer.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<LibraryModel> _libraryModel;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // AuthenticationHandlerFactory.
    super("com.adobe.dps.contentviewer.auth.AuthenticationHandlerFactory", "members/com.adobe.dps.contentviewer.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", AuthenticationHandlerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._libraryModel = _libraryModel.get();
  }

}
