/*
 * Exposes library update operations, which have no table, so getDao stays null. A query instead
 * looks at the model's current state-changing operation and answers it under RESULTS only when it
 * is a LibraryUpdate, giving zero or one result.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.sdk.ViewerSdkService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows library updates. They are not stored; a query answers the running one, if any.
 */
public class LibraryUpdateShim extends OperationShim<Void> {
    private final LibraryModel _libraryModel;

    public LibraryUpdateShim(ViewerSdkService.SdkBinder binder, LibraryModel libraryModel) {
        super(binder);
        _libraryModel = libraryModel;
    }

    public static String getName() {
        return "LibraryUpdate";
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle query(Bundle parameters) {
        List<Operation<Void>> running = new ArrayList<Operation<Void>>();
        Operation<?> operation = _libraryModel.getCurrentStateChangingOperation();
        // instanceof is false for null, so when nothing is running the answer is SUCCESS with an
        // empty RESULTS list.
        if (operation instanceof LibraryUpdate) {
            running.add((Operation<Void>) operation);
        }
        return results(running);
    }
}
