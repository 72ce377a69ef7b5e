package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.library.operation.exceptions.DistributionException;
import com.adobe.dps.contentviewer.library.operation.exceptions.OperationException;
import com.adobe.dps.contentviewer.library.operation.exceptions.PartDownloadException;
import com.adobe.dps.contentviewer.library.operation.exceptions.SectionDownloadException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioPart;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import android.util.Base64;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads one section of a folio: its file (a zip of the section's content) is fetched into the
 * folio's folder, resuming from what an earlier run left with a byte range, checked against the MD5
 * the server sends, and then installed part by part (see {@link PartDownload}) by the subclass.
 * Its row is stored so that a restored folio download can resume it.
 *
 * @param <T> the persisted concrete type handled by getInternalDao.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable {

    /**
     * Bytes of the section file downloaded, checked (validated) and installed (extracted).
     */
    public static class Progress extends DownloadProgress implements Cloneable {

        public Progress(long total) {
            super(total);
        }

        Progress update(Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
            Progress progress = new Progress(getTotalBytes());
            override(progress, null, bytesDownloaded, bytesExtracted, bytesValidated);
            return progress;
        }

        @Override
        public Progress clone() {
            return update(null, null, null);
        }
    }

    private static final int BUFFER_SIZE = 16 * 1024;
    /** Progress is reported at most once per this many downloaded bytes. */
    private static final long PROGRESS_STEP = 64 * 1024;

    @Inject DistributionService _distributionService;
    @Inject HttpUtils _httpUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject OperationFactory _operationFactory;
    @Inject StreamFactory _streamFactory;

    @DatabaseField(foreign = true, columnName = "sectionId")
    private Section _section;

    private final Object _persistenceLock = new Object();
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    protected BaseSectionDownload() {
        super(true);
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
        // A failed section is retried by its folio download, which resumes this operation.
        _isFailureTerminal = false;
    }

    public void setSection(Section section) {
        _section = section;
        if (getId() == null) {
            setId(UUID.randomUUID().toString());
        }
        setOwner(section);
    }

    public Section getSection() {
        return _section;
    }

    @Override
    public Progress getProgress() {
        synchronized (_progressLock) {
            if (super.getProgress() == null) {
                setProgress(new Progress(_section != null ? _section.getDownloadSize() : 0L));
            }
            return super.getProgress();
        }
    }

    public abstract Dao<T, String> getInternalDao() throws SQLException;

    @Override
    @SuppressWarnings("unchecked")
    public void persist() throws SQLException {
        if (!_unpersisted.get()) {
            synchronized (_persistenceLock) {
                getInternalDao().createOrUpdate((T) this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void unpersist() throws SQLException {
        if (!_unpersisted.getAndSet(true)) {
            synchronized (_persistenceLock) {
                getInternalDao().delete((T) this);
            }
        }
    }

    @Override
    protected void triggerCompletion(boolean forced) throws OperationException {
        super.triggerCompletion(forced);
        // The row is kept only after a non-forced, non-terminal failure, so the section can resume.
        if (forced || getState() != OperationState.FAILED || isFailureTerminal()) {
            try {
                unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    @Override
    protected void doWork() throws Throwable {
        if (_section == null) {
            throw new IllegalStateException("setSection was never called for " + getClass().getSimpleName());
        }
        persist();
        Folio folio = _section.getFolio();
        File archive = getArchiveFile(folio, _section);
        try {
            download(folio, archive);
        } catch (SectionDownloadException e) {
            throw e;
        } catch (IOException e) {
            // Interrupted transfers and unwritable storage are told apart by the error code.
            List<Throwable> causes = new ArrayList<Throwable>();
            causes.add(new PartDownloadException(_networkUtils.isOnline() ? ViewerExceptionCode.SD_FILESYSTEM_ERROR
                    : ViewerExceptionCode.NETWORK_UNAVAILABLE, "Section download failed for " + _section, e));
            throw new SectionDownloadException("Unable to download " + _section, causes);
        }
        checkForInterruption();
        install(folio, archive);
        if (!archive.delete()) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Unable to delete the section file %s", archive);
        }
        _section.setInstalledVersion(_key, folio.getCurrentServerVersion());
        _section.setInstalled(_key, true);
    }

    /**
     * Installs the downloaded, checked section file.
     */
    protected abstract void install(Folio folio, File archive) throws Throwable;

    /**
     * Where a section's file is kept while it downloads and installs: in the folio's folder.
     */
    static File getArchiveFile(Folio folio, Section section) {
        return new File(folio.getRoot(), ".section-" + section.getId() + ".zip");
    }

    /**
     * Fetches the section file, continuing a partial file with a byte range, then checks its MD5.
     */
    private void download(Folio folio, File archive) throws Throwable {
        File parent = archive.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create " + parent);
        }
        String url = _distributionService.getSectionURL(folio, _section);
        long offset = archive.isFile() ? archive.length() : 0L;
        HttpURLConnection connection = _httpUtils.createConnection(url, new ArrayList<NameValuePair>(), offset);
        if (connection == null) {
            throw new IOException("No connection available for " + url);
        }
        String expectedMd5;
        try {
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 416 && offset > 0) {
                // The partial file is already complete (or longer than the server's): start again.
                connection.disconnect();
                if (!archive.delete()) {
                    throw new IOException("Unable to delete " + archive);
                }
                offset = 0L;
                connection = _httpUtils.createConnection(url, new ArrayList<NameValuePair>(), offset);
                connection.connect();
                responseCode = connection.getResponseCode();
            }
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                List<Throwable> causes = new ArrayList<Throwable>();
                causes.add(new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Section file refused. ", null, new URL(url), responseCode));
                throw new SectionDownloadException("Unable to download " + _section, causes);
            }
            // A server that ignores the range sends the whole file again.
            boolean append = offset > 0 && HttpUtils.canSupportRange(responseCode);
            if (!append) {
                offset = 0L;
            }
            expectedMd5 = connection.getHeaderField("Content-MD5");
            updateProgress(getProgress().update(offset, null, null));
            InputStream in = connection.getInputStream();
            OutputStream out = _streamFactory.createFileOutputStream(archive, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long downloaded = offset;
                long reported = offset;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    if (downloaded - reported >= PROGRESS_STEP) {
                        reported = downloaded;
                        updateProgress(getProgress().update(downloaded, null, null));
                        // Waits here while paused; a cancel or suspend ends the run.
                        checkForInterruption();
                    }
                }
                updateProgress(getProgress().update(downloaded, null, null));
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        verify(archive, expectedMd5);
        updateProgress(getProgress().update(null, null, archive.length()));
    }

    /**
     * Compares the file's MD5 with the one the server sent (base64 as in Content-MD5, or hex). On a
     * mismatch the file is deleted, so a retry downloads it anew.
     */
    private void verify(File archive, String expectedMd5) throws IOException, SectionDownloadException {
        if (expectedMd5 == null || expectedMd5.trim().length() == 0) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "No MD5 was sent for %s", _section);
            return;
        }
        byte[] digest = md5(archive);
        String actualBase64 = Base64.encodeToString(digest, Base64.NO_WRAP);
        StringBuilder actualHex = new StringBuilder();
        for (byte b : digest) {
            actualHex.append(String.format("%02x", b & 0xff));
        }
        String expected = expectedMd5.trim();
        if (!expected.equals(actualBase64) && !expected.equalsIgnoreCase(actualHex.toString())) {
            if (!archive.delete()) {
                DpsLog.w(DpsLogCategory.DOWNLOAD, "Unable to delete the corrupt section file %s", archive);
            }
            List<Throwable> causes = Collections.<Throwable>singletonList(new PartDownloadException(ViewerExceptionCode.INVALID_MD5,
                    "MD5 mismatch for " + _section + ": expected " + expected + ", got " + actualBase64));
            throw new SectionDownloadException("Corrupt download of " + _section, causes);
        }
    }

    private byte[] md5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = _streamFactory.getMD5Digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        InputStream in = _streamFactory.createFileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return digest.digest();
    }

    /**
     * The parts (articles and others) held by this section. Parts that name no section belong to
     * the folio's only section.
     */
    protected List<FolioPart<?>> getParts(Folio folio) {
        List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
        boolean onlySection = folio.getSections().size() <= 1;
        for (FolioPart<?> part : folio.getPartsMap().values()) {
            if (part instanceof Section) {
                continue;
            }
            Section section = part.getSection();
            if (section == _section || (section != null && section.getLocalStorageId() != null
                    && section.getLocalStorageId().equals(_section.getLocalStorageId()))
                    || (section == null && onlySection)) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * Installs one part from the section file through a PartDownload run on this thread.
     */
    protected void installPart(FolioPart<?> part, File archive) throws Throwable {
        PartDownload partDownload = _operationFactory.createPartDownload(part);
        partDownload.setArchive(archive);
        partDownload.run();
        Throwable t = partDownload.getThrowable();
        if (t != null) {
            throw new SectionDownloadException("Unable to install " + part + " of " + _section, Collections.singletonList(t));
        }
        Progress progress = getProgress();
        updateProgress(progress.update(null, progress.getBytesExtracted() + part.getDownloadSize(), null));
    }

    /**
     * Extracts the entries of the section file that belong to no part (the folio's own files).
     */
    protected void installFolioFiles(Folio folio, File archive, List<FolioPart<?>> parts) throws IOException {
        List<String> partFolders = new ArrayList<String>();
        for (FolioPart<?> part : parts) {
            partFolders.add(part.getId() + "/");
        }
        PartDownload.extract(archive, folio.getRoot(), null, partFolders);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + ", " + _section + "]";
    }
}
