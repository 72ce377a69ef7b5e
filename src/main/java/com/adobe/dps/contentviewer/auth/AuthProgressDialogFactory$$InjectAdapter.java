/*
 * Dagger binding that hands out AuthProgressDialogFactory by calling its no-argument constructor;
 * it requests no other bindings and injects no members.
 */
package com.adobe.dps.contentviewer.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

  public AuthProgressDialogFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton.
    super("com.adobe.dps.contentviewer.auth.AuthProgressDialogFactory", "members/com.adobe.dps.contentviewer.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }

}
