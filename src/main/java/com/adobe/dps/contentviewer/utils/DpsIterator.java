package com.adobe.dps.contentviewer.utils;

import java.util.Iterator;
import java.util.List;

/**
 * Iterator over a DPS model ordered list.
 *
 * @param <T> the object type contained within the list
 */
public class DpsIterator<T> implements Iterator<T> {

    /**
     * Indexes _firstInitialIndex.._lastInitialIndex are yielded in order first. The counters then
     * move outward from the two ends of that block.
     */
    private final List<T> _list;

    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    private final boolean _wrapsAround;
    private final TraversalType _traversalType;

    private int _currentIndex = 0;
    private int _backwardCounter = 0;
    private int _forwardCounter = 0;
    /**
     * Counts only outward steps, not the initial block. next() stops once this reaches the number
     * of elements outside the initial block.
     */
    private int _numIterations = 0;

    /**
     * Iterator with the given traversal type, which may specify elements on both sides of the initial index.
     *
     * @param list        the list to iterate
     * @param firstIndex  the first index to start with
     * @param lastIndex   the last index, inclusive, to yield as the initial elements
     * @param type        the traversal type
     * @param wrapsAround true to wrap the iterator around the ends of the list
     */
    private DpsIterator(List<T> list, int firstIndex, int lastIndex, TraversalType type, boolean wrapsAround) {
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }
        // An empty list skips the index checks. hasNext() is then false from the start, so no
        // index is ever read.
        if (!list.isEmpty()) {
            if (firstIndex < 0 || firstIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstIndex + " is not contained within the list size " + list.size());
            } else if (lastIndex < 0 || lastIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastIndex + " is not contained within the list size " + list.size());
            } else if (lastIndex < firstIndex) {
                throw new IllegalArgumentException("Last index " + lastIndex + " must be greater than or equal to first index " + firstIndex);
            }
        }
        _firstInitialIndex = firstIndex;
        _lastInitialIndex = lastIndex;
        _list = list;
        _currentIndex = _backwardCounter = _firstInitialIndex;
        _forwardCounter = _lastInitialIndex;
        _traversalType = type;
        _wrapsAround = wrapsAround;
    }

    public DpsIterator(List<T> list, int index, TraversalType type, boolean wrapsAround) {
        this(list, index, index, type, wrapsAround);
    }

    @Override
    public boolean hasNext() {
        // Outward traversal ends by setting _currentIndex to -1.
        return _currentIndex >= 0 && _currentIndex < _list.size();
    }

    @Override
    public T next() {
        // Calling this after hasNext() is false fails here, because List.get rejects an
        // out-of-range index.
        final T item = _list.get(_currentIndex);

        // If we are within the initially given index range, then accept the next consecutive index
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            _currentIndex++;
        } else {
            // Find the next index, given the traversal type
            switch (_traversalType) {
                case OUTWARD_HIGH_INDEX_FIRST:
                case OUTWARD_LOW_INDEX_FIRST:
                    _currentIndex = _numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex + 1)
                            ? -1  // If we've iterated through every element once then don't loop around again
                            : getNextIndex();
                    break;
                default:
                    // Any TraversalType added to the enum must be handled here and in
                    // getNextIndex, or next() throws.
                    throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }
        return item;
    }

    /**
     * Example: a list of size 5, index 2, OUTWARD_HIGH_INDEX_FIRST, no wrapping, yields 2, 3, 1,
     * 4, 0. After those four outward steps every element has been yielded, so iteration ends.
     */
    private int getNextIndex() {
        int nextIndex;
        switch (_traversalType) {
            case OUTWARD_HIGH_INDEX_FIRST:
                nextIndex = _numIterations++ % 2 == 0
                        ? ++_forwardCounter
                        : --_backwardCounter;
                break;
            case OUTWARD_LOW_INDEX_FIRST:
                nextIndex = _numIterations++ % 2 == 0
                        ? --_backwardCounter
                        : ++_forwardCounter;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }
        // Without wrapping, a side that runs out passes the step to the other side.
        if (nextIndex < 0) {
            nextIndex = _wrapsAround
                    ? nextIndex + _list.size()      // Wrap back to the end of the list
                    : ++_forwardCounter;            // No room on the left, continue on the right
        } else if (nextIndex >= _list.size()) {
            nextIndex = _wrapsAround
                    ? nextIndex % _list.size()      // Wrap back to the start of the list
                    : --_backwardCounter;           // No room on the right, continue on the left
        }
        return nextIndex;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * Returns -1 once iteration is over.
     */
    public int getIndexOfNextItem() {
        return hasNext()
                ? _currentIndex
                : -1;
    }

    /**
     * Defines how the iterator traverses the list
     */
    public enum TraversalType {

        /**
         * Start at the given index and work outwards/towards the max index first
         */
        OUTWARD_HIGH_INDEX_FIRST,

        /**
         * Start at the given index and work outwards/towards the low index first
         */
        OUTWARD_LOW_INDEX_FIRST
    }
}
