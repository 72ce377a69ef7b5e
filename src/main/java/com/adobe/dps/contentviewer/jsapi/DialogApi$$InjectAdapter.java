/*
 * Dagger binding that builds the singleton DialogApi: attach resolves the ExternalIntentHandler
 * binding and the JsApiService members binding, and get constructs the instance with the handler
 * and then runs the superclass member injection.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DialogApi}.
 */
public final class DialogApi$$InjectAdapter extends Binding<DialogApi>
    implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the @Singleton on DialogApi.
    super("com.adobe.dps.contentviewer.jsapi.DialogApi", "members/com.adobe.dps.contentviewer.jsapi.DialogApi", true, DialogApi.class);
  }

  @Override
  public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", DialogApi.class);
    supertype = (Binding<JsApiService>)linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", DialogApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  /**
   * Member injection runs after the constructor, so superclass fields are not yet set while the
   * constructor runs.
   */
  @Override
  public DialogApi get() {
    DialogApi result = new DialogApi(externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }

}
