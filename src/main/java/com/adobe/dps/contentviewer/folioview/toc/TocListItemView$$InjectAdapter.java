/*
 * Supplies a TocListItemView with its BitmapFactory. attach looks up the binding by type name,
 * getDependencies lists it for members injection, and injectMembers stores the bound instance in
 * the view's field. _bitmapFactory stays null until attach has run, so attach must precede
 * injectMembers.
 */
package com.adobe.dps.contentviewer.folioview.toc;

import com.adobe.dps.contentviewer.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for TocListItemView
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
  private Binding<BitmapFactory> _bitmapFactory;

  public TocListItemView$$InjectAdapter() {
    // Not a singleton, and there is no provide key, so views are only filled in, never built here.
    super(null, "members/com.adobe.dps.contentviewer.folioview.toc.TocListItemView", false, TocListItemView.class);
  }

  @Override
  public void attach(Linker linker) {
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapFactory", TocListItemView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_bitmapFactory);
  }

  @Override
  public void injectMembers(TocListItemView object) {
    object._bitmapFactory = _bitmapFactory.get();
  }

}
