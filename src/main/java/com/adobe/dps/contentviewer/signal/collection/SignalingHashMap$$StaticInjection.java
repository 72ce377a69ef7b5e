/*
 * Fills the static SignalFactory that the SignalingHashMap constructor reads: attach asks the
 * linker for the factory binding, and inject later copies its instance into the static field.
 */
package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", SignalingHashMap.class);
  }

  @Override
  public void inject() {
    SignalingHashMap._signalFactory = _signalFactory.get();
  }
}
