package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Represents a location where a user can store files on either their internal
 * or external storage. A location on external storage is identified by a
 * volume id stored in a file in the location's directory.
 */
public class StorageLocation {

    // externally injected
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;

    // represented as null if the volume id is inaccessible, otherwise a string
    private String _volumeId = null;

    // represented as null if the total bytes of the volume is inaccessible,
    // otherwise a long
    private Long _totalBytes = null;

    // represented as null if not available
    private final File _file;

    private final boolean _isInternal;

    StorageLocation(File file) throws IOException {
        // Injection must come first because _fileUtils is used later in this constructor. It also
        // runs before the null check.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (file == null)
            throw new NullPointerException("file must not be null");

        _file = file;

        // Only the app's own external files directory counts as internal. It gets volume id
        // "internal" and no marker files.
        _isInternal = _file.equals(MainApplication.getAppContext()
                .getExternalFilesDir(null));

        // The directory must exist before marker files are read or written inside it.
        _fileUtils.ensureDirExists(_file);

        // do stuff if this location is not the app's internal storage
        if (!_isInternal) {
            File volumeIdFile = _fileUtils.createFile(_file,
                    ".volumeid");

            boolean mayHaveVolumeId = volumeIdFile.exists();
            String newVolumeId = null;

            // read volume id from file, if available
            if (mayHaveVolumeId) {
                // try to read file containing volume id
                try {
                    String volumeId = _fileUtils.readFirstLine(volumeIdFile,
                            Charsets.UTF_8);
                    // An empty file counts as having no id, so a new one is generated and written.
                    if (volumeId == null) { // test for empty file
                        mayHaveVolumeId = false;
                    } else {
                        _volumeId = volumeId;
                    }
                } catch (IOException e) {
                    // if volume id file exists but cannot be read, consider the
                    // volume id unavailable
                    mayHaveVolumeId = false;
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                }
            }

            // if volume id can't be read from file, make one up and write it
            // to file
            if (!mayHaveVolumeId) {
                // create a new volume id
                newVolumeId = UUID.randomUUID().toString();

                // try to write volume id to file
                try {
                    // A fresh random UUID overwrites an empty or unreadable file. A write failure
                    // is rethrown and aborts construction.
                    _fileUtils.write(newVolumeId.getBytes(Charsets.UTF_8),
                            volumeIdFile);
                    _volumeId = newVolumeId;

                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS,
                            "Can't write .volumeid file");
                    throw e;
                }
            }

            // touch the nomedia file
            File noMediaFile = _fileUtils.createFile(_file,
                    ".nomedia");
            // .nomedia asks Android media scanners to skip the directory. It is created only if
            // missing, and a failure aborts construction.
            if (!noMediaFile.exists()) {
                try {
                    _fileUtils.touch(noMediaFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS,
                            "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            _volumeId = "internal";
        }
    }

    /**
     * Pseudo location with no directory: free bytes are always 0 and total bytes stay fixed at the
     * given value.
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }

    /**
     * Sometimes you just need to know if you can write to this location.
     * 
     * @return Returns true if current user can write to this location on the
     *         filesystem.
     */
    public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
    }

    /**
     * Get the volume id of the volume containing this location.
     * 
     * @return The id of the volume or null if volume id is unavailable.
     */
    public String getVolumeId() {
        return _volumeId;
    }

    /**
     * Get the total storage capacity of this location's volume.
     * 
     * @return The number of bytes.
     */
    public long getTotalBytes() {
        // The value is computed once and cached. File.getTotalSpace returns 0 if the path names no
        // partition.
        if (_totalBytes == null) {
            // get the total space using java.io.File, if a file is available
            if (_file != null) {
                _totalBytes = _file.getTotalSpace();
            }
            // otherwise, report no space
            else {
                _totalBytes = 0l;
            }
        }
        return _totalBytes;
    }

    /**
     * Get the free storage capacity of this location's volume.
     * 
     * @return The number of bytes.
     */
    public long getFreeBytes() {
        // Not cached, so it reflects current usage on each call.
        return _file == null ? 0 : _file.getUsableSpace();

    }

    /**
     * Get the file at this location. If the file is unreachable, will return
     * null.
     * 
     * @return The File object.
     */
    public File getFile() {
        return _file;
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals. _totalBytes and _isInternal are ignored, so two
        // pseudo locations with the same id are equal whatever their byte counts.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof StorageLocation) {
            StorageLocation other = (StorageLocation) object;
            return Objects.equal(_file, other._file)
                    && Objects.equal(_volumeId, other._volumeId);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("file", _file)
                .add("volumedId", _volumeId).toString();
    }
}
