/*
 * Performs members injection for ArticleViewController. attach looks up one binding per injected
 * dependency through the Linker. getDependencies reports those same six bindings as
 * members-injection dependencies. injectMembers copies each binding's value into the matching
 * field of the controller. attach must run before the other two, since both read the binding
 * fields it fills in.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<ViewFactory> _viewFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<NavigationController> _navController;

    public ArticleViewController$$InjectAdapter() {
        // The provide key is null and only the members key is given, so this binding injects
        // fields into an existing instance rather than constructing one; false marks it as not a
        // singleton.
        super(null, "members/com.adobe.dps.contentviewer.folioview.controller.ArticleViewController", false, ArticleViewController.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified class name of the dependency, and ArticleViewController
        // is passed as the class requiring it.
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.ViewControllerFactory", ArticleViewController.class);
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.factories.ViewFactory", ArticleViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", ArticleViewController.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", ArticleViewController.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.dps.contentviewer.content.MemoryManager", ArticleViewController.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.NavigationController", ArticleViewController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_navController);
    }

    @Override
    public void injectMembers(ArticleViewController object) {
        // The fields are assigned directly, so they must stay non-private in
        // ArticleViewController, and renaming one there means changing the matching line here.
        object._controllerFactory = _controllerFactory.get();
        object._viewFactory = _viewFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._memoryManager = _memoryManager.get();
        object._navController = _navController.get();
    }
}
