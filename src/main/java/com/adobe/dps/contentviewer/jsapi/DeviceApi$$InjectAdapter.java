/*
 * Builds DeviceApi objects for the Dagger 1 graph. attach resolves DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory bindings, plus a members-only JsApiService binding. getDependencies
 * reports the three utilities as construction dependencies and the supertype as a member-injection
 * dependency. get builds DeviceApi from the three instances in that order and then runs supertype
 * member injection. The fields stay null until attach runs, so attach must come before get or
 * injectMembers.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Type: InjectAdapter
 * <p/>
 * Description:
 * deviceApi inject adapter
 *
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
	private Binding<DeviceUtils> deviceUtils;
	private Binding<NetworkUtils> networkUtils;
	private Binding<PurchasingServiceFactory> purchasingServiceFactory;
	private Binding<JsApiService> supertype;

	public DeviceApi$$InjectAdapter() {
		// The true flag registers a singleton binding, consistent with DeviceApi's @Singleton
		// annotation.
		super("com.adobe.dps.contentviewer.jsapi.DeviceApi", "members/com.adobe.dps.contentviewer.jsapi.DeviceApi", true, DeviceApi.class);
	}

	@Override
	public void attach(Linker linker) {
		deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils",
				DeviceApi.class);
		networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils",
				DeviceApi.class);
		purchasingServiceFactory = (Binding<PurchasingServiceFactory>)linker.requestBinding("com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory",
				DeviceApi.class);
		supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService",
				DeviceApi.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(deviceUtils);
		getBindings.add(networkUtils);
		getBindings.add(purchasingServiceFactory);
		injectMembersBindings.add(supertype);
	}

	@Override
	public DeviceApi get() {
		// The argument order must match the DeviceApi constructor: device utils, network utils,
		// then the purchasing factory.
		DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(DeviceApi object) {
		supertype.injectMembers(object);
	}
}
