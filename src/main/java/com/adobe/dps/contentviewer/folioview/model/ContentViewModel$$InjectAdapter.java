/*
 * Dagger members injector for ContentViewModel. attach resolves the SignalFactory binding by key,
 * getDependencies reports it as a members-injection dependency, and injectMembers writes its value
 * into the model's package-visible field. attach must run before injectMembers, or the binding
 * field is still null.
 */
package com.adobe.dps.contentviewer.folioview.model;

import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel> implements MembersInjector<ContentViewModel> {
	private Binding<SignalFactory> _signalFactory;

	public ContentViewModel$$InjectAdapter() {
		// A null provide key means this binding only injects members and never constructs the
		// abstract class.
		super(null, "members/com.adobe.dps.contentviewer.folioview.model.ContentViewModel", false, ContentViewModel.class);
	}
	@Override
	public void attach(Linker linker) {
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", ContentViewModel.class);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_signalFactory);
	}
	@Override
	public void injectMembers(ContentViewModel object) {
		object._signalFactory = _signalFactory.get();
	}
}
