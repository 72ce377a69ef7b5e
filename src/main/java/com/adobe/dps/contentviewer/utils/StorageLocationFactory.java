package com.adobe.dps.contentviewer.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * There is one factory per graph. It holds no state, so sharing it has no side effects.
 */
@Singleton
public class StorageLocationFactory {

    @Inject
    public StorageLocationFactory() {
    }

    /**
     * Create a storage location.
     * 
     * @param dir
     *            A file object describing the directory of a potential storage
     *            location.
     * @return A storage location, or null if it could not be created.
     */
    StorageLocation createStorageLocation(File dir) {
        // An IOException from writing .volumeid or .nomedia becomes a null result, so callers must
        // check for it. A null dir still throws NullPointerException.
        StorageLocation loc = null;
        try {
            loc = new StorageLocation(dir);
        } catch (IOException e) {
            // return null instead of throwing the exception
        }
        return loc;
    }

    /**
     * Create a pseudo storage location.
     * 
     * @param id
     *            Name of the pseudo location.
     * @param totalBytes
     *            Total number of bytes on this pseudo storage volume.
     */
    StorageLocation createStorageLocation(String id, long totalBytes) {
        // The value becomes the location's total bytes. Its free bytes are always 0 because no
        // file is attached.
        return new StorageLocation(id, totalBytes);
    }
}
