/*
 * Sets BaseFolioDownload's static PersistenceManager field. attach requests the binding by class
 * name, and inject, which must follow attach, writes the instance into the static field that every
 * download shares.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class BaseFolioDownload$$StaticInjection extends StaticInjection
{
  private Binding<PersistenceManager> _persistenceManager;

  public void attach(Linker linker)
  {
    this._persistenceManager = ((Binding<PersistenceManager>)linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", BaseFolioDownload.class));
  }

  public void inject()
  {
    BaseFolioDownload._persistenceManager = ((PersistenceManager)this._persistenceManager.get());
  }
}
