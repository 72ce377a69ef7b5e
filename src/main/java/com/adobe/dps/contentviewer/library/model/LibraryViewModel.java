/*
 * Keeps the filtered, sorted list of folios shown in the library and dispatches _changedSignal
 * when that list changes. The constructor subscribes to LibraryModel changes. When the model's
 * current state-changing operation becomes a LibraryUpdate or SignOut, a one-shot handler on that
 * operation's work-done signal rebuilds the list on the background executor, but only if the
 * operation finished without a throwable. updateDisplayableFolios copies the model's folios, drops
 * those that fail the display rules or the filter constraint, and sorts the rest with
 * _folioComparator. The filter constraint is read and written under the object's lock, and
 * changing it does not rebuild the list by itself.
 */
package com.adobe.dps.contentviewer.library.model;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioDownloadProgress;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationManager;
import com.adobe.dps.contentviewer.library.operation.SignOut;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.RenditionUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ViewModel of the library list
 */
@Singleton
public class LibraryViewModel {
    /**
     * These fields are filled by the constructor's graph injection, which runs before the
     * constructor uses _operationManager.
     */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    OperationManager _operationManager;
    /**
     * Stays null until the first updateDisplayableFolios call, so getDisplayableFolios can return
     * null.
     */
    private List<Folio> _displayableFolios = null;
    /**
     * A null or empty value means every folio passes the text filter.
     */
    private String _filterConstraint = null;
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<LibraryModel> change : changes) {
                // Only a change to this property name is acted on; all other property changes in
                // the batch are ignored.
                if (change.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation operation = _libraryModel.getCurrentStateChangingOperation();
                    if (operation instanceof LibraryUpdate || operation instanceof SignOut) {
                        {
                            // addOnce means the handler detaches after one dispatch, and every new
                            // LibraryUpdate or SignOut operation gets its own registration.
                            operation.getWorkDoneSignal().addOnce(_updateDoneHandler);
                        }
                    }
                }
            }
        }
    };
    private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>() {

        @Override
        public void onDispatch(Operation<Void> data) {
            // done either in error or not
            if (data.getThrowable() == null) {
                // A failed update or sign-out leaves the current displayable list as it is.
                updateDisplayableFoliosAsync();
            }
        }
    };
    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> data) {
            // done either in error or not

        }
    };
    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>() {

        @Override
        public void onDispatch(Operation<Void> data) {
            // done either in error or not

        }
    };
    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>() {

        @Override
        public void onDispatch(List<Operation<?>> data) {
            // add done handlers for download and archive operations
            Operation<?> operation = data.get(0);
            // Only the first operation in each dispatched list is inspected.
            if (operation != null) {
                // Download and archive operations get a handler on their removed signal; other
                // operation types are ignored.
                if (operation instanceof FolioDownload) {
                    ((FolioDownload) operation).getRemovedSignal().add(_folioDownloadDoneHandler);
                } else if (operation instanceof FolioArchive) {
                    ((FolioArchive) operation).getRemovedSignal().add(_folioArchiveDoneHandler);
                }
            }
        }

    };

    /**
     * Sorts by date with newer dates first and null dates before all others, then by magazine title,
     * folio number and stage flag.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>() {

        @Override
        public int compare(Folio l, Folio r) {
            // Example: a folio dated in March sorts before one dated in January, and a folio with
            // no date sorts before both.
            int result = 0;
            Date lhsDate = l.getDate();
            Date rhsDate = r.getDate();
            if (lhsDate == null && rhsDate == null) {
                result = 0;
            } else if (lhsDate == null) {
                result = -1;
            } else if (rhsDate == null) {
                result = 1;
            } else {
                // note: compareTo returns negative if this is sooner than the argument.
                // we want newer dates sorted before older ones.
                result = -lhsDate.compareTo(rhsDate);
            }

            // Titles break date ties, compared without regard to case, with a null title first;
            // for example, "apple" sorts before "Banana".
            if (result == 0) {
                String lhsName = l.getMagazineTitle();
                String rhsName = r.getMagazineTitle();
                if (lhsName == null && rhsName == null) {
                    result = 0;
                } else if (lhsName == null) {
                    result = -1;
                } else if (rhsName == null) {
                    result = 1;
                } else {
                    result = lhsName.compareToIgnoreCase(rhsName);
                }

            }

            // Folio numbers are compared as text, so "10" sorts before "9".
            if (result == 0) {
                String lhsNumber = l.getFolioNumber();
                String rhsNumber = r.getFolioNumber();
                if (lhsNumber == null && rhsNumber == null) {
                    result = 0;
                } else if (lhsNumber == null) {
                    result = -1;
                } else if (rhsNumber == null) {
                    result = 1;
                } else {
                    result = lhsNumber.compareToIgnoreCase(rhsNumber);
                }

            }

            if (result == 0) {
                Boolean lhsStage = l.isStage();
                // Boolean orders true above false, so comparing r's flag to l's puts stage folios
                // first: l=false, r=true gives 1, which places l after r.
                return Boolean.valueOf(r.isStage()).compareTo(lhsStage);
            }

            return result;

        }
    };

    private final SignalFactory.SignalImpl<Void> _changedSignal;

    @Inject
    public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel) {
        // Graph injection must come first, because _operationManager is injected into a field and
        // is read on the next line.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);
        _changedSignal = signalFactory.createSignal();
        // The subscription uses the constructor parameter, since the handler reads _libraryModel
        // only later, when a change is dispatched.
        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal() {
        return _changedSignal;
    }

    public void updateDisplayableFoliosAsync() {
        // The rebuild runs on the background executor, so _changedSignal is dispatched from that
        // executor's thread.
        _executor.execute(new Runnable() {

            @Override
            public void run() {
                updateDisplayableFolios();
            }
        });
    }

    public void updateDisplayableFolios() {
        // The constraint is read once, so a setFilterConstraint call made during the rebuild takes
        // effect only on the next rebuild.
        String constraint = getFilterConstraint();
        // Works on a copy, so removing entries below never changes the model's folio map.
        List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());

        Iterator<Folio> iterator = folios.iterator();
        while (iterator.hasNext()) {
            Folio folio = iterator.next();
            // With this setting on, a folio is kept only if it is free or viewable and it matches
            // the constraint.
            if (_settingsService.isAdobeContentViewer()) {
                if (folio.isFree() || folio.isViewable()) {
                    if (!folioMatchesConstraint(folio, constraint)) {
                        // Folio does not match constraint
                        iterator.remove();
                    }
                    continue;
                }
                // Folio is neither free nor viewable
                iterator.remove();
            } else {
                // If the folio isn't viewable, has no running operation, isn't free and has
                // neither an entitlement type nor a price, then remove it
                // If the folio doesn't match the constraint, then remove it
                if ((folio.isViewable()
                        || folio.getCurrentStateChangingOperation() != null
                        || folio.isFree()
                        || !Strings.isNullOrEmpty(folio.getEntitlementType())
                        || !Strings.isNullOrEmpty(folio.getPrice()))
                        && folioMatchesConstraint(folio, constraint)) {
                    continue;
                }
                // Folio is not displayable
                iterator.remove();
            }
        }
        Collections.sort(folios, _folioComparator);

        // List.equals compares element by element, so an identical rebuild dispatches nothing. The
        // first rebuild always dispatches, because _displayableFolios starts null.
        if (!folios.equals(_displayableFolios)) {
            _displayableFolios = folios;
            _changedSignal.dispatch(null);
        }
    }

    public List<Folio> getDisplayableFolios() {
        return _displayableFolios;
    }

    private boolean folioMatchesConstraint(Folio folio, CharSequence constraint) {
        // Matches case-insensitively on a substring of the title, the folio number or the product
        // id; for example, "spr" matches the title "Spring Issue", and a null field never matches.
        if (constraint == null || constraint.length() == 0) {
            // No constraint exists
            return true;
        }
        String c = constraint.toString().toUpperCase();
        return (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(c))
                || (folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(c))
                || (folio.getProductId() != null && folio.getProductId().toUpperCase().contains(c));
    }

    /**
     * Sets the filter constraint. Set to null to clear constraint
     *
     * @param constraint
     */
    public synchronized void setFilterConstraint(String constraint) {
        // Takes effect only on the next updateDisplayableFolios or updateDisplayableFoliosAsync
        // call.
        _filterConstraint = constraint;
    }

    public synchronized String getFilterConstraint() {
        return _filterConstraint;
    }
}
