/*
 * Dagger binding that builds a new JsonUtils through its no-argument constructor each time get is
 * called; it requests no other bindings, so it has no attach step.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {
  public JsonUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.JsonUtils", "members/com.adobe.dps.contentviewer.utils.JsonUtils", true, JsonUtils.class);
  }

  @Override
  public JsonUtils get() {
    return new JsonUtils();
  }
}
