package com.adobe.dps.contentviewer.folioview.controller;

/**
 * The number of page-sized slices the lifecycle window may still keep near (loaded); each
 * article given a near window consumes one.
 */
public class WindowSize {

    public static final int DEFAULT_VERTICAL_SLICES = 3;

    private int _verticalSlices;

    public WindowSize() {
        this(DEFAULT_VERTICAL_SLICES);
    }

    public WindowSize(int verticalSlices) {
        _verticalSlices = verticalSlices;
    }

    public void consumeVerticalSlice() {
        if (_verticalSlices > 0) {
            _verticalSlices--;
        }
    }

    public boolean hasVerticalSlices() {
        return _verticalSlices > 0;
    }

    public int getVerticalSlices() {
        return _verticalSlices;
    }
}
