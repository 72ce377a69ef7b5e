/*
 * Lets Dagger fill CrossfadeView's injected ThreadUtils field. attach looks up the ThreadUtils
 * binding through the linker, getDependencies reports it as a member-injection dependency, and
 * injectMembers copies the resolved instance into the view. attach must run before injectMembers,
 * because _threadUtils stays null until then.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView> implements MembersInjector<CrossfadeView> {
  private Binding<ThreadUtils> _threadUtils;

  public CrossfadeView$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.content.CrossfadeView", false, com.adobe.dps.contentviewer.content.CrossfadeView.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", com.adobe.dps.contentviewer.content.CrossfadeView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(CrossfadeView object) {
    object._threadUtils = _threadUtils.get();
  }
}
