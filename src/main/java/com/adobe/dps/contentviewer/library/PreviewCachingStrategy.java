package com.adobe.dps.contentviewer.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls caching strategy for the given CoverGridView based on the apparent
 * offset in the view. This class sets the in-memory and on-disk cache windows
 * of the preview provider around the visible rows.
 * 
 */
public class PreviewCachingStrategy extends DataSetObserver implements
		View.OnLayoutChangeListener, AbsListView.OnScrollListener {

	// The underlying view we are effecting
	private final CoverGridView _view;
	private final FolioPreviewProvider _previewProvider;

	// Update change counter
	private int _lastMemoryUpdatePosition = -1;
	private int _lastDiskUpdatePosition = -1;
	private static final int MEMORY_UPDATE_SIZE = 8;
	private static final int DISK_UPDATE_SIZE = 250;
	private static final int DISK_WINDOW_SIZE = 500;

	public PreviewCachingStrategy(CoverGridView view,
			FolioPreviewProvider previewProvider) {
		_previewProvider = previewProvider;
		_previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
		_view = view;
		_view.addOnLayoutChangeListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private void updateCachingWindows(int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (visibleItemCount > 0 && totalItemCount > 0) {
			// Only update if the first visible row has changed
			if (_lastMemoryUpdatePosition != firstVisibleItem) {

				// Determine the start and end items based on the memory update
				// size
				int startItem = Math.max(0, firstVisibleItem
						- MEMORY_UPDATE_SIZE);
				int endItem = Math.max(
						0,
						Math.min(totalItemCount - 1, firstVisibleItem
								+ visibleItemCount - 1 + MEMORY_UPDATE_SIZE));

				// Create a bridging collection from all columns from each row
				// to the list of folios
				List<Folio> foliosForMemoryWindow = new ArrayList<Folio>(
						(endItem - startItem) + 1);
				for (int j = startItem; j <= endItem; j++) {
					@SuppressWarnings("unchecked")
					List<Folio> folioTuple = (List<Folio>) _view
							.getItemAtPosition(j);
					if (folioTuple != null) {
						foliosForMemoryWindow.addAll(folioTuple);
					}
				}
				_previewProvider.setFoliosToCacheInMemory(foliosForMemoryWindow);
				DpsLog.i(DpsLogCategory.PREVIEW_IMAGES,
						"In-memory cache adjusted to window: (%d, %d)",
						startItem, endItem);
				_lastMemoryUpdatePosition = firstVisibleItem;
			}

			// Update disk caching window if we haven't updated OR if we
			// have scrolled far enough to warrant a change
			if ((_lastDiskUpdatePosition == -1)
					|| (Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= DISK_UPDATE_SIZE)) {

				// Determine the start and end items based on the disk window
				// size
				int startItem = Math.max(0, firstVisibleItem - DISK_WINDOW_SIZE);
				int endItem = Math.max(
						0,
						Math.min(totalItemCount - 1, firstVisibleItem
								+ visibleItemCount - 1 + DISK_WINDOW_SIZE));

				// Create a bridging collection from all columns from each row
				// to the list of folios
				List<Folio> foliosForDiskWindow = new ArrayList<Folio>(
						(endItem - startItem) + 1);
				for (int j = startItem; j <= endItem; j++) {
					@SuppressWarnings("unchecked")
					List<Folio> folioTuple = (List<Folio>) _view
							.getItemAtPosition(j);
					if (folioTuple != null) {
						foliosForDiskWindow.addAll(folioTuple);
					}
				}
				_previewProvider.setFoliosToCacheOnDisk(foliosForDiskWindow);
				DpsLog.i(DpsLogCategory.PREVIEW_IMAGES,
						"On-disk cache adjusted to window: (%d, %d)",
						startItem, endItem);
				_lastDiskUpdatePosition = firstVisibleItem;
			}
		}
	}

	private void invalidateCurrentCachingWindow() {
		_lastDiskUpdatePosition = -1;
		_lastMemoryUpdatePosition = -1;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition();
		if (visibleItemCount > 0) {
			invalidateCurrentCachingWindow();
			updateCachingWindows(_view.getFirstVisiblePosition(),
					visibleItemCount, _view.getAdapter().getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing
	}
}
