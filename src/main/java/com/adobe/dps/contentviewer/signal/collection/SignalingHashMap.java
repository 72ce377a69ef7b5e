package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Signaling version of {@link HashMap}.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {

    /** Explicitly set ID used by serialization mechanism. */
    private static final long serialVersionUID = 6199928296346095212L;
    
    protected final SignalFactory.SignalImpl<List<V>> _addSignal;
    protected final SignalFactory.SignalImpl<List<V>> _removeSignal;
    
    /**
     * Static and read in the constructor, so static injection must set it before the first map is
     * built, or construction throws NullPointerException.
     */
    @Inject
    static SignalFactory _signalFactory;

    public SignalingHashMap() {
        super();
        _addSignal = _signalFactory.createSignal();
        _removeSignal = _signalFactory.createSignal();
    }

    /**
     * {@link HashMap#clear()}.
     * 
     * <p>
     * Dispatches removed signal for all values <b>only</b> after removing them from this map.
     * </p>
     */
    @Override
    public void clear() {
        // Copy the values, because super.clear() clears the values as well.
        List<V> values = new ArrayList<V>(this.values());
        super.clear();
        if (!values.isEmpty()) {
            _removeSignal.dispatch(values);
        }
    }

    /**
     * {@link HashMap#put(Object, Object)}.
     * 
     * <p>
     * Dispatches added signal <b>only</b> after adding to this map.
     * </p>
     */
    @Override
    public V put(K key, V value) {
        // Dispatched whether the key was new or already mapped. A replaced value is returned to
        // the caller and is not sent on the remove signal.
        V ret = super.put(key, value);
        List<V> values = new ArrayList<V>();
        values.add(value);
        _addSignal.dispatch(values);
        return ret;
    }

    /**
     * {@link HashMap#putAll(Map)}.
     * 
     * <p>
     * Dispatches added signal <b>only</b> after adding <b>all</b> entries to this map.
     * </p>
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Do not use super.putAll.
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // super.put bypasses this class's put, so no per-entry signal fires. One combined add
            // signal follows the loop.
            super.put(entry.getKey(), entry.getValue());
        }
        // An empty map sends nothing. Otherwise the payload holds every value from map, including
        // those that replaced existing entries.
        if (!map.isEmpty()) {
            _addSignal.dispatch(new ArrayList<V>(map.values()));
        }
    }

    /**
     * {@link HashMap#remove(Object)}.
     * 
     * <p>
     * Dispatches removed signal <b>only</b> after removing from this map.
     * </p>
     */
    @Override
    public V remove(Object key) {
        V ret = super.remove(key);
        // An absent key returns null and sends no signal. A key mapped to null is removed but also
        // sends no signal.
        if (ret != null) {
            List<V> values = new ArrayList<V>();
            values.add(ret);
            _removeSignal.dispatch(values);
        }
        return ret;
    }

    /**
     * Removes each listed key and sends one remove signal holding only the non-null values that
     * were found. Nothing is sent if none were found.
     */
    public void removeAll(List<? extends K> keys) {
    	List<V> values = new ArrayList<V>();
    	for (K key: keys) {
            V ret = super.remove(key);
            if (ret != null) {
                values.add(ret);
            }
    	}
        if (!values.isEmpty()) {
            _removeSignal.dispatch(values);
        }    	
    }
    
    // /////////////////////
    // SignalingMap<K, V>
    // /////////////////////
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.dps.contentviewer.signal.collection.SignalingMap#getAddSignal()
     */
    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.dps.contentviewer.signal.collection.SignalingMap#getRemoveSignal()
     */
    @Override
    public Signal<List<V>> getRemoveSignal() {
        return _removeSignal;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.dps.contentviewer.signal.collection.SignalingMap#clone()
     */
    @Override
    public Map<K, V> clone() {
        // Returns a plain HashMap copy, so changes to the clone notify no listeners.
        return new HashMap<K, V>(this);
    }
}
