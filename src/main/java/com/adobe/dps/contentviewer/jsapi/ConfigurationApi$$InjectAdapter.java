/*
 * Builds ConfigurationApi objects for the Dagger 1 graph. attach looks up bindings for
 * DeviceUtils, ExternalIntentHandler and the JsApiService members. getDependencies reports the
 * first two as construction needs and the supertype as a member-injection need. get passes both
 * utilities to the constructor and then injects the inherited fields. attach has to run first,
 * since get and injectMembers read the fields it fills.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Type: InjectAdapter
 * <p/>
 * Description:
 *inject configurationApi class
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi>
        implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        // The false flag marks this binding as non-singleton, which matches ConfigurationApi
        // having no @Singleton annotation. get constructs a fresh instance on each call.
        super("com.adobe.dps.contentviewer.jsapi.ConfigurationApi", "members/com.adobe.dps.contentviewer.jsapi.ConfigurationApi", false, ConfigurationApi.class);
    }

    @Override public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils", ConfigurationApi.class);
        externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", ConfigurationApi.class);
        // The "members/" key makes this a field-injection-only binding for the JsApiService part
        // of the object.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", ConfigurationApi.class, false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(deviceUtils);
        getBindings.add(externalIntentHandler);
        injectMembersBindings.add(supertype);
    }

    @Override public ConfigurationApi get() {
        ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(ConfigurationApi object) {
        supertype.injectMembers(object);
    }

}
