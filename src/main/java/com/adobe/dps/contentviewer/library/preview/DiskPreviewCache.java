/*
 * Stores preview bitmaps as JPEG files in one folder and tracks each file with a database record
 * keyed by folio id, orientation, width and height, stamped with the folio's server version at
 * write time. getPreview, hasPreview and cachePreview all go through findCurrentFile, which counts
 * a record as current only when its version matches the folio's current server version and its
 * file still exists, and otherwise deletes both. cachePreview writes the file before saving the
 * record, so a failed compress leaves no record behind. trimCache drops the records of folios not
 * kept and hands their file deletions to the executor.
 */
package com.adobe.dps.contentviewer.library.preview;

import android.graphics.Bitmap;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Keeps previews as JPEG files in one folder, with a FolioPreviewRecord per file naming its folio,
 * orientation, size and the folio version it was made for. A preview made for another version of
 * the folio counts as missing and is deleted when found.
 */
public class DiskPreviewCache implements PreviewCache {

    /**
     * Quality from 0 to 100 handed to Bitmap.compress for every preview written here.
     */
    private static final int JPEG_QUALITY = 90;

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final Executor _executor;

    public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
            BitmapFactory bitmapFactory, Executor executor) {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws SQLException {
        // May delete a stale record and its file as a side effect; null means no current preview
        // for this descriptor.
        File file = findCurrentFile(descriptor);
        if (file == null) {
            return null;
        }
        // A file that fails to decode also yields null, so a null result can mean either missing
        // or unreadable.
        RefCountedBitmap bitmap = _bitmapFactory.decodeFile(file.getPath());
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Disk Preview Cache] [%s] read %s", descriptor, bitmap == null ? "failed" : "ok");
        return bitmap;
    }

    @Override
    public boolean hasPreview(PreviewDescriptor descriptor) {
        // Unlike getPreview, a database error is logged and reported as no preview rather than
        // thrown.
        try {
            return findCurrentFile(descriptor) != null;
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
            return false;
        }
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException, SQLException {
        // A current preview (e.g. the one just read from here) is not written again.
        if (findCurrentFile(descriptor) != null) {
            return;
        }
        // The folder may not exist yet on the first write.
        _fileUtils.ensureDirExists(_directory);
        // The name depends only on the descriptor, so a preview rewritten after its stale record
        // was dropped reuses the same name.
        File file = _fileUtils.createFile(_directory, fileNameFor(descriptor));
        OutputStream out = _streamFactory.createFileOutputStream(file, false);
        boolean written;
        try {
            // compress reports failure by returning false; the stream is closed in the finally
            // either way.
            written = bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        // The partial file is removed and no record is saved, so the next lookup still finds
        // nothing.
        if (!written) {
            file.delete();
            throw new IOException("Could not write preview " + descriptor);
        }

        // An existing record for the same key is updated in place; a new one is filled from the
        // descriptor. Version and file are set in both cases.
        FolioPreviewRecord record = _recordManager.find(descriptor);
        if (record == null) {
            record = new FolioPreviewRecord();
            record.folioId = descriptor.getFolioId();
            record.orientation = descriptor.orientation;
            record.width = descriptor.dimensions.width;
            record.height = descriptor.dimensions.height;
        }
        // This stamp is what findCurrentFile later compares against the folio's current server
        // version.
        record.version = descriptor.folio.getCurrentServerVersion();
        record.cachedImageFile = file;
        _recordManager.save(record);
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Disk Preview Cache] [%s] written to %s", descriptor, file);
    }

    /**
     * Deletes the records of every folio not in the list at once, and their files in the
     * background.
     */
    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep) throws InterruptedException {
        Set<String> idsToKeep = new HashSet<String>();
        // Iterates while holding the list's own monitor, so the ids are gathered from the list as
        // one consistent pass.
        synchronized (foliosToKeep) {
            for (Folio folio : foliosToKeep) {
                idsToKeep.add(folio.getId());
            }
        }
        try {
            final List<File> filesToDelete = new ArrayList<File>();
            for (FolioPreviewRecord record : _recordManager.findAll()) {
                // Thread.interrupted clears the flag before throwing; records deleted up to here
                // stay deleted, but the executor is never reached, so their files are not removed.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (!idsToKeep.contains(record.folioId)) {
                    _recordManager.delete(record);
                    if (record.cachedImageFile != null) {
                        filesToDelete.add(record.cachedImageFile);
                    }
                }
            }
            // Records are already gone at this point, so lookups miss them even before their files
            // are actually deleted.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (File file : filesToDelete) {
                        file.delete();
                    }
                }
            });
        } catch (SQLException e) {
            // On a database error the executor is not reached, so the files of any records already
            // deleted stay on disk.
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
        }
    }

    /**
     * The file of a current preview for the descriptor, or null. Stale or dangling records are
     * deleted.
     */
    private synchronized File findCurrentFile(PreviewDescriptor descriptor) throws SQLException {
        FolioPreviewRecord record = _recordManager.find(descriptor);
        if (record == null) {
            return null;
        }
        File file = record.cachedImageFile;
        // Example: a record stamped version 3 while the folio is now at version 4 is deleted with
        // its file, and null is returned.
        if (record.version != descriptor.folio.getCurrentServerVersion() || file == null || !file.exists()) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Disk Preview Cache] [%s] dropping stale record (version %d)", descriptor, record.version);
            _recordManager.delete(record);
            if (file != null) {
                file.delete();
            }
            return null;
        }
        return file;
    }

    private static String fileNameFor(PreviewDescriptor descriptor) {
        // Each character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore; folio id "a/b" in LANDSCAPE at 1024 by 768 gives
        // "a_b_landscape_1024x768.jpg".
        String id = descriptor.getFolioId().replaceAll("[^A-Za-z0-9._-]", "_");
        return id + "_" + descriptor.orientation.name().toLowerCase() + "_" + descriptor.dimensions.width + "x"
                + descriptor.dimensions.height + ".jpg";
    }

    /**
     * The FolioPreviewRecord table. Values always go to the database as query parameters.
     */
    public static class RecordManager {
        private final ApplicationOpenHelper _helper;
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        public RecordManager(ApplicationOpenHelper helper) {
            _helper = helper;
        }

        /**
         * Creates the table when it is missing, then the DAO, only on the first call for this
         * manager.
         */
        private synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
            if (_dao == null) {
                TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
                _dao = DaoManager.createDao(_helper.getConnectionSource(), FolioPreviewRecord.class);
            }
            return _dao;
        }

        public synchronized FolioPreviewRecord find(PreviewDescriptor descriptor) throws SQLException {
            return find(descriptor.getFolioId(), descriptor.orientation, descriptor.dimensions.width, descriptor.dimensions.height);
        }

        /**
         * queryForFirst returns null when no row matches all four columns.
         */
        public synchronized FolioPreviewRecord find(String folioId, Orientation orientation, int width, int height) throws SQLException {
            return getDao().queryBuilder().where()
                    .eq("folioId", folioId).and()
                    .eq("orientation", orientation).and()
                    .eq("width", width).and()
                    .eq("height", height)
                    .queryForFirst();
        }

        public synchronized List<FolioPreviewRecord> findAll() throws SQLException {
            return getDao().queryForAll();
        }

        public synchronized void save(FolioPreviewRecord record) throws SQLException {
            // Inserts the record when it has no matching id yet, otherwise updates the existing
            // row.
            getDao().createOrUpdate(record);
        }

        public synchronized void delete(FolioPreviewRecord record) throws SQLException {
            getDao().delete(record);
        }
    }
}
