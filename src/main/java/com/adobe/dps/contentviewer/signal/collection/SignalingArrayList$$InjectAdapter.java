/*
 * Supplies SignalingArrayList instances to the object graph under its generic key; it links no
 * dependencies, and because the singleton flag is false each get call builds a new list.
 */
package com.adobe.dps.contentviewer.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {


  public SignalingArrayList$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.signal.collection.SignalingArrayList<E>", "members/com.adobe.dps.contentviewer.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }



  @Override
  public SignalingArrayList get() {
    SignalingArrayList result = new SignalingArrayList();
    return result;
  }

}
