package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.Signal;

import java.util.List;

/**
 * Collection class having some of the {@link List} methods and {@link Signal} accessors.
 * 
 * @param <E> element type.
 */
public interface SignalingList<E> extends Iterable<E> {

    /** See {@link List#get(int)}. */
    E get(int index);

    /** See {@link List#size()}. */
    int size();

    /** See {@link List#toArray(Object[])}. */
    <T> T[] toArray(T[] a);

    /**
     * Returns a {@link Signal} dispatched when elements are removed from this list.
     * 
     * <p>
     * Only actual removals will trigger this signal. Note that when calling {@link List#clear a clear}, the old values
     * will be passed in the dispatched list.
     * </p>
     * 
     * @return list change {@link Signal}.
     */
    Signal<List<E>> getRemoveSignal();

    /**
     * Returns a {@link Signal} dispatched when elements are added to this list.
     * 
     * <p>
     * Only actual additions will trigger this signal. This signal will be dispatched <b>after</b> the new values have
     * been added to this collection.
     * </p>
     * 
     * @return list change {@link Signal}.
     */
    Signal<List<E>> getAddSignal();

    /**
     * Returns a {@link Signal} dispatched when elements are reordered in this list.
     * 
     * <p>
     * Only actual reorderings will trigger this signal. This signal will be dispatched <b>after</b> the new values have
     * been reordered in this list. The subject will be the reordered list.
     * </p>
     * 
     * @return list reordering {@link Signal}.
     */
    Signal<List<E>> getReorderSignal();
}
