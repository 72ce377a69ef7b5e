package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.utils.AssetUtils;
import com.adobe.dps.contentviewer.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link CoverGridView} members.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // Null provider key: CoverGridView is created by its own constructors, which then ask the
    // application graph to inject it. This adapter only fills fields.
    super(null, "members/com.adobe.dps.contentviewer.library.CoverGridView", false, CoverGridView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  public void attach(Linker linker) {
    // Keys are the fully qualified names of the bound types and must match the graph's bindings
    // for linking to succeed.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are field dependencies, so they go into injectMembersBindings. No supertype binding
    // is requested, so only these four fields are injected.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields and methods in the given
   * instance, as well as any supertype's {@code @Inject} annotated fields and methods.
   */
  @Override
  public void injectMembers(CoverGridView object) {
    // Fields are assigned in declaration order. Each get() returns whatever instance the graph's
    // binding supplies.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
