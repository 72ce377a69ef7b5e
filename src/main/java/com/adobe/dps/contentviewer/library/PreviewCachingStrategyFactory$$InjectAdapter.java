/*
 * Dagger 1 binding that builds and fills PreviewCachingStrategyFactory instances. attach resolves
 * the FolioPreviewProvider binding through the Linker, and getDependencies reports it as a
 * members-injection dependency only. get calls the no-argument constructor and then injectMembers,
 * which sets the field. attach must run before get or injectMembers, because until then
 * _folioPreviewProvider is null.
 */
package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * InjectAdapter for {@link PreviewCachingStrategyFactory}.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; true marks
    // the binding a singleton, matching @Singleton on the class.
    super("com.adobe.dps.contentviewer.library.PreviewCachingStrategyFactory", "members/com.adobe.dps.contentviewer.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    // The target field is package-visible, so it is assigned directly from the resolved binding.
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }

}
