/*
 * Fills the ThreadUtils field of a TocListAdapter from Dagger's object graph. attach asks the
 * linker for the ThreadUtils binding, getDependencies reports it, and injectMembers copies its
 * instance into the adapter. attach must therefore run before injectMembers.
 */
package com.adobe.dps.contentviewer.folioview.toc;

import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for TocListAdapter.
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
  private Binding<ThreadUtils> _threadUtils;

  public TocListAdapter$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it fills fields of an existing
    // adapter rather than creating one.
    super(null, "members/com.adobe.dps.contentviewer.folioview.toc.TocListAdapter", false, TocListAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", TocListAdapter.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(TocListAdapter object) {
    object._threadUtils = _threadUtils.get();
  }

}
