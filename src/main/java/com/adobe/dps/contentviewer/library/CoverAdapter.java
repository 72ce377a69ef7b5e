/*
 * Feeds a ListView with rows of folio covers. Each list position stands for one row of _numColumns
 * folios, drawn by a CoverGroup with one CoverView per column. The adapter subscribes to the
 * library view model's changed signal and reloads the displayable folios whenever it fires. The
 * list swap runs on the UI thread and is followed by notifyDataSetChanged. The filter does not
 * filter anything itself; it only asks the view model to recompute.
 */
package com.adobe.dps.contentviewer.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.adobe.dps.contentviewer.library.model.LibraryViewModel;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.library.preview.PreviewLoadPriority;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable {

    FolioPreviewProvider _previewProvider;
    private final Activity _activity;
    /**
     * A single generator, created with the IN_VIEW load reason, is handed to every CoverGroup this
     * adapter creates.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    private List<Folio> _folioList = null;

    private CoverFilter _coverFilter = null;
    private int _numColumns = 1;
    private int _verticalSpacing, _horizontalSpacing;
    private LibraryViewModel _libraryViewModel;
    private final Signal.Handler<Void> _changeHandler;

    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList) {
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folioList;
        _libraryViewModel = libraryViewModel;
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void newValue) {
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };
        _libraryViewModel.getChangedSignal().add(_changeHandler);
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    /**
     * Zero, negative or unchanged column counts are ignored, so the view only refreshes when the
     * row layout actually changes.
     */
    public void setNumColumns(int columns) {
        if (columns > 0 && _numColumns != columns) {
            _numColumns = columns;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh the view. The spacing only takes effect in CoverGroups built after this
     * call.
     */
    public void setSpacing(int horizontal, int vertical) {
        _verticalSpacing = vertical;
        _horizontalSpacing = horizontal;
    }
    /**
     * The row count is rounded up so that a partial last row still appears. For example, 7 folios
     * in 3 columns gives ceil(2.33) = 3 rows.
     */
    @Override
    public int getCount() {
        return (int)(_folioList == null ? 0 : Math.ceil((double)_folioList.size() / _numColumns));
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Returns the slice of folios shown in that row. For row 2 with 3 columns and 7 folios, the
     * slice runs from index 6 to min(9, 7) = 7, so it holds one folio.
     */
    @Override
    public Object getItem(int position) {
        final int startIndex = _numColumns * position;
        final int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
        return _folioList == null ? null : _folioList.subList(startIndex, endIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused only if it is a CoverGroup with the current column count;
     * otherwise a new group is built with the current spacing. Columns past the end of the list
     * get a null folio. With 7 folios in 3 columns, row 2 fills column 0 and clears columns 1 and
     * 2.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverGroup coverGroup;
        if (convertView == null || !(convertView instanceof CoverGroup) || ((CoverGroup) convertView).getNumColumns() != _numColumns) {
           coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        } else {
           coverGroup = (CoverGroup) convertView;
        }
        for (int col = 0; col < _numColumns; col++) {
            int index = _numColumns * position + col;
            CoverView cover = coverGroup.getCoverView(col);
            if (index < _folioList.size()) {
               cover.setFolio(_folioList == null ? null : _folioList.get(index));
            } else {
               cover.setFolio(null);
            }
        }

        return coverGroup;
    }

    /**
     * Runs on the UI thread because the change signal may fire on another thread. A null list, or
     * one equal to the current list, is ignored and causes no refresh.
     */
    private void setFolioList(final List<Folio> folioList) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (folioList != null && !folioList.equals(_folioList)) {
                    _folioList = folioList;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * performFiltering runs on the Filter's worker thread and only triggers
     * updateDisplayableFolios. It returns no results, and publishResults does nothing, so the
     * adapter's list changes only through setFolioList.
     */
    private class CoverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint parameter could be used to filter the folio list.

            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {}
    }

    @Override
    public Filter getFilter() {
        if (_coverFilter == null)
            _coverFilter = new CoverFilter();
        return _coverFilter;
    }
}
