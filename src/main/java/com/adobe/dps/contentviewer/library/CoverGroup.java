package com.adobe.dps.contentviewer.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup {
	// Counts
	private int _numColumns;

	// Layout
	private final int _paddingLeft;
	private final int _paddingRight;
	private final int _horizontalSpacing;
	private final int _verticalSpacing;

	// Covers
	private List<CoverView> _coverViews;
	private Dimension _coverDimension = new Dimension(0, 0);
	private int _coverWidth = 0;

	// Preview provider
	private FolioPreviewProvider _previewProvider;

	/**
	 * Constructor for CoverGroup.
	 * 
	 * @param context
	 *            The context.
	 * @param numColumns
	 *            The number of columns to include in a CoverGroup.
	 * @param horizontalSpacing
	 *            The horizontal spacing buffer to be used between individual
	 *            covers, as well as on the left and right sides of this entire
	 *            view.
	 * @param verticalSpacing
	 *            The vertical spacing buffer to be used between each individual
	 *            cover.
	 * @param previewProvider
	 *            A delegate preview provider which this view will call when it
	 *            needs preview downloads.
	 */
	public CoverGroup(Context context, int numColumns, int horizontalSpacing,
			int verticalSpacing,
			PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
			FolioPreviewProvider previewProvider) {
		super(context);

		this._numColumns = numColumns;
		this._coverViews = new ArrayList<CoverView>(numColumns);
		this._previewProvider = previewProvider;
		this._horizontalSpacing = horizontalSpacing;
		this._verticalSpacing = verticalSpacing;

		// Left, right padding is the same as internal horizontal spacing
		this._paddingLeft = horizontalSpacing;
		this._paddingRight = horizontalSpacing;

		// Initialize covers
		for (int i = 0; i < numColumns; i++) {
			CoverView singleCView = (CoverView) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.foliocover, null);
			singleCView.setLoadPriorityGenerator(loadPriorityGenerator);
			this._coverViews.add(singleCView);
			this.addView(singleCView);
		}
	}

	public CoverView getCoverView(int i) {
		return _coverViews.get(i);
	}

	/**
	 * 
	 * @return The number of columns to include in a CoverGroup.
	 */
	public int getNumColumns() {
		return _numColumns;
	}

	/**
	 * This function returns the cover width.
	 * 
	 * @return the cover width. Will only be > 0 after calls to measure.
	 */
	public int getCoverWidth() {
		return _coverWidth;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Layout with padding and spacing
		int coverInlineOffset = _paddingLeft;
		for (int i = 0; i < _numColumns; i++) {
			CoverView cv = this.getCoverView(i);
			cv.layout(coverInlineOffset, 
						this.getMeasuredHeight() - cv.getMeasuredHeight() - _verticalSpacing,
						coverInlineOffset + cv.getMeasuredWidth(), 
						this.getMeasuredHeight() - _verticalSpacing);
			coverInlineOffset += _coverWidth + _horizontalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		_coverWidth = (width - (_horizontalSpacing * (_numColumns - 1))
				- _paddingLeft - _paddingRight)
				/ _numColumns;

		// Inform preview provider we have a new width
		if (_coverDimension.width != _coverWidth) {
			_previewProvider.setPortraitWidthToCache(_coverWidth);
		}

		// Attempt to adjust cover widths before re-measuring the whole view
		int frozenHeight = 0;
		// First, loop all covers and set width
		for (int i = 0; i < _numColumns; i++) {
			CoverView cv = this.getCoverView(i);
			cv.setCoverWidth(_coverWidth);
			cv.forceLayout();
			cv.measure(MeasureSpec.makeMeasureSpec(_coverWidth,
					MeasureSpec.EXACTLY), MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (cv.getMeasuredHeight() > frozenHeight) {
				frozenHeight = cv.getMeasuredHeight();
			}
		}

		// Set measured dimension
		setMeasuredDimension(width, _verticalSpacing + frozenHeight);
	}
}
