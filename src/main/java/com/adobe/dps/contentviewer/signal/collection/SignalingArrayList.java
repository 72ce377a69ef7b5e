/*
 * Wraps ArrayList so that each successful add or remove also dispatches a list of the affected
 * elements, always after the backing list has changed. The three signals come from a static
 * SignalFactory, which must be injected before the first instance is built because the field
 * initializers call it. Listeners reach the signals through the SignalingList getters.
 */
package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * Signaling version of {@link ArrayList}.
 * 
 * @param <E> list element type.
 */
public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {

    private static final long serialVersionUID = 4281171889657403472L;
    
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Initializers run during construction, so a null _signalFactory throws a NullPointerException
     * here.
     */
    protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();
    protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();

    @Override
    public boolean add(E e) {
        if (super.add(e)) {
            List<E> added = new ArrayList<E>();
            added.add(e);
			_addSignal.dispatch(added);
            return true;
        }
        return false;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        List<E> added = new ArrayList<E>();
        added.add(element);
		_addSignal.dispatch(added);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (super.addAll(c)) {
			// Dispatches a copy of c rather than c itself, so addAll of [a, b] dispatches [a, b]
			// even if c changes later.
			_addSignal.dispatch(new ArrayList<E>(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        if (super.addAll(index, c)) {
			_addSignal.dispatch(new ArrayList<E>(c));
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        if (!isEmpty()) {
            @SuppressWarnings("unchecked")
            List<E> currentValues = (List<E>) this.clone();
            super.clear();
			_removeSignal.dispatch(currentValues);
        }
    }

    @Override
    public E remove(int index) {
        List<E> removed = new ArrayList<E>();
        E removedElement = super.remove(index);
        // A removed null element looks the same as no element here, so removing a null entry
        // dispatches nothing; an out-of-range index throws in super.remove before any dispatch.
        if (removedElement != null) {
            removed.add(removedElement);
			_removeSignal.dispatch(removed);
        }
        return removedElement;
    }

    @Override
    public boolean remove(Object o) {
        if (super.remove(o)) {
            List<E> removed = new ArrayList<E>();
            @SuppressWarnings("unchecked")
            E removedObject = (E) o;
            removed.add(removedObject);
			_removeSignal.dispatch(removed);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean removeAll(Collection<?> c) {
        List<E> removed = new ArrayList<E>();
        // Matches are collected before removal because they are gone afterwards; each matching
        // occurrence is kept, so removing [x] from [x, y, x] dispatches [x, x].
        for (E e : this) {
            if (c.contains(e)) {
                removed.add(e);
            }
        }
        if(super.removeAll(c)) {
            _removeSignal.dispatch(removed);
            return true;
        }
        return false;
    }

    // /////////////////////////////////////////
    // SignalingList<E> signals implementation
    // //////////////////////////////////////////
	@Override
	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<E>> getRemoveSignal() {
        return _removeSignal;
    }

	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}

}
