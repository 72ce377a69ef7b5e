package com.adobe.dps.contentviewer.signal.collection;

import com.adobe.dps.contentviewer.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection class having necessary {@link HashMap} methods and {@link Signal} accessors.
 */
public interface SignalingMap<K, V> {
    
    /**
     * Returns a {@link Signal} dispatched when elements are added to this map.
     * 
     * <p>
     * Only actual additions will trigger this signal. This signal will be dispatched <b>after</b> the new values have
     * been added to this collection.
     * </p>
     * 
     * @return list change {@link Signal}.
     */
    Signal<List<V>> getAddSignal();
    
    /**
     * Returns a {@link Signal} dispatched when elements are removed from this map.
     * 
     * <p>
     * Only actual removals will trigger this signal. Note that when calling {@link HashMap#clear a clear}, the old
     * values will be passed in the dispatched list.
     * </p>
     * 
     * @return list change {@link Signal}.
     */
    Signal<List<V>> getRemoveSignal();
    
    /**
     * See {@link HashMap#clone()}.
     */
    Map<K, V> clone();
    
    /**
     * See {@link HashMap#containsKey(Object)}.
     */
    boolean containsKey(Object key);

    /**
     * See {@link HashMap#containsValue(Object)}.
     */
    boolean containsValue(Object value);

    /**
     * See {@link HashMap#get(Object)}.
     */
    V get(Object key);

    /**
     * See {@link HashMap#isEmpty()}.
     */
    boolean isEmpty();

    /**
     * See {@link HashMap#keySet()}.
     */
    Set<K> keySet();

    /**
     * See {@link HashMap#size()}.
     */
    int size();

    /**
     * See {@link HashMap#values()}.
     */
    Collection<V> values();
}
