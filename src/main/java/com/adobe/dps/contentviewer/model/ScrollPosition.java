package com.adobe.dps.contentviewer.model;

import java.io.Serializable;

/**
 * An immutable scroll position within a folio (articles) or within an article (pages): the scroll
 * offset in pixels and the indices of the first visible, focused and last visible item. Stored
 * serialized in the database.
 */
public class ScrollPosition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The position before any scrolling: item 0, with an offset no scrolled position has, so a
	 * position saved on item 0 is not taken for the beginning (a right-bound folio begins at its end).
	 */
	public static final ScrollPosition BEGINNING = new ScrollPosition(-1, 0, 0, 0);

	private final int _offset;
	private final int _firstIndex;
	private final int _focusIndex;
	private final int _lastIndex;

	public ScrollPosition(int offset, int firstIndex, int focusIndex, int lastIndex)
	{
		_offset = offset;
		_firstIndex = firstIndex;
		_focusIndex = focusIndex;
		_lastIndex = lastIndex;
	}

	public int getOffset()
	{
		return _offset;
	}

	public int getFirstIndex()
	{
		return _firstIndex;
	}

	public int getFocusIndex()
	{
		return _focusIndex;
	}

	public int getLastIndex()
	{
		return _lastIndex;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ScrollPosition))
			return false;
		ScrollPosition other = (ScrollPosition) o;
		return _offset == other._offset && _firstIndex == other._firstIndex && _focusIndex == other._focusIndex && _lastIndex == other._lastIndex;
	}

	@Override
	public int hashCode()
	{
		return ((_offset * 31 + _firstIndex) * 31 + _focusIndex) * 31 + _lastIndex;
	}

	@Override
	public String toString()
	{
		return "ScrollPosition[" + _offset + ", " + _firstIndex + ", " + _focusIndex + ", " + _lastIndex + "]";
	}
}
