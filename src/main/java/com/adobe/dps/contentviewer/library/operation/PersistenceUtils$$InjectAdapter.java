/*
 * Dagger binding that creates PersistenceUtils with its no-argument constructor; it has no
 * dependencies, so it needs no attach step, and true marks it singleton.
 */
package com.adobe.dps.contentviewer.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils>
  implements Provider<PersistenceUtils>
{
  public PersistenceUtils$$InjectAdapter()
  {
    super("com.adobe.dps.contentviewer.library.operation.PersistenceUtils", "members/com.adobe.dps.contentviewer.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  public PersistenceUtils get()
  {
    return new PersistenceUtils();
  }
}
