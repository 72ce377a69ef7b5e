/*
 * Builds AnalyticsApi instances for the Dagger 1 object graph. attach resolves a TrackerService
 * binding and a members-only binding for the JsApiService fields. get passes the tracker to the
 * constructor, then runs the supertype's member injection on the new object. attach must run
 * before get or injectMembers, because both use the bindings it stores.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Type: InjectAdapter
 * <p/>
 * Description:
 * a inject adapter for AnalyticsApi class
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi>
        implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        // The third argument marks the binding as a singleton, which matches the @Singleton
        // annotation on AnalyticsApi.
        super("com.adobe.dps.contentviewer.jsapi.AnalyticsApi", "members/com.adobe.dps.contentviewer.jsapi.AnalyticsApi", true, AnalyticsApi.class);
    }

    @Override public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", AnalyticsApi.class);
        // The "members/" key asks only for field injection of the JsApiService part. It does not
        // ask for construction, since the constructor call happens in get.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", AnalyticsApi.class, false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(trackerService);
        injectMembersBindings.add(supertype);
    }

    @Override public AnalyticsApi get() {
        AnalyticsApi result = new AnalyticsApi(trackerService.get());
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(AnalyticsApi object) {
        supertype.injectMembers(object);
    }

}
