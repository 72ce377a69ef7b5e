package com.adobe.dps.contentviewer.folioview.controller;

/**
 * The number of page-sized slices the lifecycle window may still keep near (loaded); each
 * article given a near window consumes one.
 */
public class WindowSize {

    private int _verticalSlices = 3;

    public void consumeVerticalSlice() {
        if (_verticalSlices > 0) {
            _verticalSlices--;
        }
    }

    public boolean hasVerticalSlices() {
        return _verticalSlices > 0;
    }
}
