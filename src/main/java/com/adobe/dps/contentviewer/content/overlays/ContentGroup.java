/*
 * Holds the child contents of a composite content in insertion order and passes each lifecycle
 * call to their lifecycle delegates. LifecycleDelegate is the ContentLifecycleDelegate a composite
 * uses so that its own state changes before its children's. Memory estimates are summed over the
 * children, and a layer type change reports success only if every child accepts it. An empty group
 * passes nothing on, estimates 0 and returns true from setLayerType.
 */
package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents held by another content: lifecycle transitions, memory estimates and layer types
 * are passed to each of them in the order they were added.
 */
class ContentGroup {

    /**
     * There is no duplicate check; a content added twice gets every call twice.
     */
    private final List<IContent> _contents = new ArrayList<IContent>();

    void add(IContent content) {
        _contents.add(content);
    }

    /**
     * The live list is returned, so changes through it change what the group forwards to.
     */
    List<IContent> getContents() {
        return _contents;
    }

    void onInView() {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onInView();
        }
    }

    void onNear(int pageNumber, WindowLocation location) {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onNear(pageNumber, location);
        }
    }

    void onFar(int pageNumber, WindowLocation location) {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onFar(pageNumber, location);
        }
    }

    void onOutside() {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onOutside();
        }
    }

    void onExitFar() {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onExitFar();
        }
    }

    void onFocus() {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onFocus();
        }
    }

    void onUnfocus() {
        for (IContent content : _contents) {
            content.getLifecycleDelegate().onUnfocus();
        }
    }

    /**
     * The children's estimates add up: children reporting 40000 and 0 give 40000.
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        int total = 0;
        for (IContent content : _contents) {
            total += content.getMemoryEstimate(state);
        }
        return total;
    }

    boolean setLayerType(int layerType) {
        boolean result = true;
        for (IContent content : _contents) {
            // &= still calls every child after one returns false, so each child gets the layer
            // type; true, false, true gives false.
            result &= content.setLayerType(layerType);
        }
        return result;
    }

    /**
     * The lifecycle of a content made of a group: each transition is handled by the content
     * first and then passed to the group.
     */
    static class LifecycleDelegate extends ContentLifecycleDelegate {

        private final ContentGroup _group;

        /**
         * The group is shared with the content that owns it, which adds children to it.
         */
        LifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory, ContentGroup group) {
            super(content, contentType, signalFactory);
            _group = group;
        }

        @Override
        public void onInView() {
            // The parent's state changes before any child is told, so the parent is never behind
            // its children.
            super.onInView();
            _group.onInView();
        }

        @Override
        public void onNear(int pageNumber, WindowLocation location) {
            super.onNear(pageNumber, location);
            _group.onNear(pageNumber, location);
        }

        @Override
        public void onFar(int pageNumber, WindowLocation location) {
            super.onFar(pageNumber, location);
            _group.onFar(pageNumber, location);
        }

        @Override
        public void onOutside() {
            super.onOutside();
            _group.onOutside();
        }

        @Override
        public void onExitFar() {
            super.onExitFar();
            _group.onExitFar();
        }

        @Override
        public void onFocus() {
            super.onFocus();
            _group.onFocus();
        }

        @Override
        public void onUnfocus() {
            super.onUnfocus();
            _group.onUnfocus();
        }
    }
}
