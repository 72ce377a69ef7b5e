/*
 * Converts content collections and single objects to and from storage form. The write methods
 * serialize local storage IDs, or a whole object, with an ObjectOutputStream and return the bytes
 * as Base64 text, logging and returning null when serialization fails. The read methods take an
 * already open ObjectInputStream, read the same layout back, and resolve each ID through a
 * Queryable, skipping IDs that no longer resolve. Each reader must be paired with its matching
 * writer because the layouts differ.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.util.Base64;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
    @Inject
    public PersistenceUtils()
    {
    }

    /*
    * Read a count of storage ids from the stream and add each object found for them to the collection
    */
    public <T> void readPersistedObjectCollection(ObjectInputStream is, Collection<T> collection, Queryable<T> queryable) throws IOException, SQLException
    {
        // Reads one block as written per collection by writeObjectCollectionsForPersistence: an
        // int count, then that many UTF IDs; call it once per collection in written order.
        // Example: count 3 with IDs a, b, c where b is missing adds two items and logs one error.
        int size = is.readInt();
        for (int i = 0; i < size; i++)
        {
            String partKey = is.readUTF();
            T component = queryable.queryForId(partKey);

            if (component != null)
                collection.add(component);
            else
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + partKey);
        }
    }

    /*
    * Write the storage ids of each collection as a base 64 encoded string
    */
    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> coll)
            throws IOException
    {
        // Stays null if any write fails, so callers get null rather than a partial string.
        String persistedString = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            for (Collection<? extends Content<?>> cc : coll)
            {
                // Holding the collection's lock while its size and IDs are written keeps the count
                // equal to the IDs that follow, provided other writers to it lock the same object.
                synchronized (cc)
                {
                    oos.writeInt(cc.size());
                    for (Content<?> c : cc)
                        oos.writeUTF(c.getLocalStorageId());
                }
            }
            // Closing flushes the object stream's buffered data into baos; encoding before this
            // would miss data.
            oos.close();
            // Base64.DEFAULT inserts line breaks in long output.
            persistedString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            baos.close();
        }
        catch (IOException ioe)
        {
            DpsLog.e(DpsLogCategory.DATABASE, ioe, "There was a problem serializing the collections of content");
        }
        return persistedString;
    }

    /**
     * Reads the layout of writeObjectMapForPersistence: an entry count, then per entry a list
     * size, the key, and that many IDs. Each key gets a new list of only the resolved items, so a
     * key whose IDs are all missing maps to an empty list.
     */
    public <T> void readPersistedObjectMap(ObjectInputStream is, Map<String, ArrayList<T>> map, Queryable<T> queryable) throws IOException, SQLException
    {
        int entryCount = is.readInt();

        for (int m = 0; m < entryCount; m++)
        {
            int size = is.readInt();
            // The size is read before the key because the writer writes them in that order.
            String orientationType = is.readUTF();
            ArrayList<T> orientationList = new ArrayList<T>();
            for (int i = 0; i < size; i++)
            {
                String partKey = is.readUTF();
                T component = queryable.queryForId(partKey);

                if (component != null)
                {
                    orientationList.add(component);
                }
                else
                    DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + partKey);
            }
            map.put( orientationType, orientationList);
        }
    }

    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> coll) throws IOException
        {
            String persistedString = null;
            try
            {
                Collection<? extends Content<?>> cc = null;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);

                // The reader relies on this count to know how many entries follow.
                int mapSize = coll.size();
                oos.writeInt(mapSize);

                for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : coll.entrySet())
                {
                    synchronized (entry)
                    {
                        cc = entry.getValue();
                        int ccsize = cc.size();
                        oos.writeInt(ccsize);

                        String key = entry.getKey();
                        oos.writeUTF(key);

                        for (Content<?> c : cc)
                            oos.writeUTF(c.getLocalStorageId());
                    }
                }
                oos.close();
                persistedString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                baos.close();
            }
            catch (IOException ioe)
            {
                DpsLog.e(DpsLogCategory.DATABASE, ioe, "There was a problem serializing the collections of content");
            }
        return persistedString;
    }


    /*
     * Read in a serialized object.
     */
    public Object readPersistedObject(ObjectInputStream is) throws IOException
    {
        // Returns null both when the stream holds a null and when the class cannot be found; only
        // ClassNotFoundException is swallowed, other read errors propagate as IOException.
        Object object = null;
        try
        {
            object = is.readObject();

            if (object == null)
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");

        }
        catch (ClassNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }
        return object;
    }


    /*
    * Convert an object into a base 64 encoded string
    */
    public <T> String writeObjectForPersistence(T object) throws IOException
    {
        // Everything reachable from object is serialized; a non-serializable member makes
        // writeObject throw NotSerializableException, an IOException, so null is returned after
        // logging.
        String persistedString = null;
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();

            persistedString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            baos.close();
        }
        catch (IOException ioe)
        {
            DpsLog.e(DpsLogCategory.DATABASE, ioe, "There was a problem serializing the content");
        }
        return persistedString;
    }



}
