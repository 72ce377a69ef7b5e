/*
 * Supplies BitmapFactory instances to Dagger's object graph and fills their six injected fields.
 * attach resolves each dependency's binding by key through the Linker. getDependencies reports
 * those bindings, and get constructs an instance and then calls injectMembers to assign each field
 * from its binding. attach must run before get or injectMembers, because the binding fields stay
 * null until then.
 */
package com.adobe.dps.contentviewer.image;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects members of the {@link BitmapFactory BitmapFactory} class.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory>
    implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<FolioViewModel> _model;
    private Binding<MemoryManager> _memoryManager;

    public BitmapFactory$$InjectAdapter() {
        // The first key is used to provide instances and the second for members-only injection;
        // the flag marks the binding as a singleton.
        super("com.adobe.dps.contentviewer.image.BitmapFactory", "members/com.adobe.dps.contentviewer.image.BitmapFactory", /* singleton= */true,
            BitmapFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and BitmapFactory.class is
        // passed as the requiring class.
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", BitmapFactory.class);
        _settingService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", BitmapFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.BitmapUtils", BitmapFactory.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapPool", BitmapFactory.class);
        _model = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", BitmapFactory.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.dps.contentviewer.content.MemoryManager", BitmapFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members-injection set, since the BitmapFactory constructor takes no
        // parameters and every dependency arrives through a field.
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_settingService);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_model);
        injectMembersBindings.add(_memoryManager);
    }

    @Override
    public BitmapFactory get() {
        // The BitmapFactory constructor also injects itself through the application graph, so the
        // fields may already be set before injectMembers assigns them again here.
        BitmapFactory result = new BitmapFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BitmapFactory object) {
    	// The fields are package-private on BitmapFactory, which lets this class in the same
    	// package assign them directly.
    	object._fileUtils = _fileUtils.get();
    	object._settingService = _settingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._bitmapPool =  _bitmapPool.get();
        object._model =  _model.get();
        object._memoryManager = _memoryManager.get();
    }
}
