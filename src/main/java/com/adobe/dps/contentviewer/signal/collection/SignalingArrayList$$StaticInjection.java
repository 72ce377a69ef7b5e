/*
 * Fills the static SignalFactory that SignalingArrayList reads in its field initializers: attach
 * asks the linker for the factory binding, then inject copies its instance into the static field.
 */
package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", SignalingArrayList.class);
  }

  @Override
  public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
