/*
 * Supplies SignalingHashMap instances to the object graph under its generic key; it links no
 * dependencies, and because the singleton flag is false each get call builds a new map.
 */
package com.adobe.dps.contentviewer.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {


  public SignalingHashMap$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.signal.collection.SignalingHashMap<K, V>", "members/com.adobe.dps.contentviewer.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }



  @Override
  public SignalingHashMap get() {
    SignalingHashMap result = new SignalingHashMap();
    return result;
  }

}
