package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.exceptions.PartDownloadException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Installs one part of a folio (an article or another file set) from its section's downloaded
 * file: the entries in the part's folder are extracted into the part's root, and the part is then
 * marked installed. It is the part's state-changing operation meanwhile.
 */
public class PartDownload extends Operation<PartDownload.Progress> {

    /**
     * The progress type of the operation (which reports none); FolioParse names it.
     */
    public static final class Progress {
    }

    private final FolioPart<?> _part;
    private File _archive;

    protected PartDownload(FolioPart<?> part) {
        super(true);
        _part = part;
        _isCancelable = true;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_part);
    }

    /**
     * The downloaded section file that holds this part.
     */
    void setArchive(File archive) {
        _archive = archive;
    }

    @Override
    protected void doWork() throws Throwable {
        if (_archive == null || !_archive.isFile()) {
            throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "No section file to install " + _part + " from");
        }
        Folio folio = _part.getFolio();
        try {
            extract(_archive, folio.getRoot(), _part.getId() + "/", null);
        } catch (ZipException e) {
            throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Unable to extract " + _part, e);
        } catch (IOException e) {
            throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to write " + _part, e);
        }
        checkForInterruption();
        _part.setInstalledVersion(_key, folio.getCurrentServerVersion());
        _part.setInstalled(_key, true);
        DpsLog.d(DpsLogCategory.DOWNLOAD, "Installed %s", _part);
    }

    /**
     * Extracts the entries of a zip file into a folder. With a prefix, only entries below it are
     * extracted; entries below any of the excluded prefixes are skipped. Entries that would land
     * outside the folder are refused.
     */
    static void extract(File archive, File destination, String prefix, List<String> excludedPrefixes) throws IOException {
        String destinationPath = destination.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (prefix != null && !name.startsWith(prefix)) {
                    continue;
                }
                if (excludedPrefixes != null && isExcluded(name, excludedPrefixes)) {
                    continue;
                }
                File target = new File(destination, name);
                if (!target.getCanonicalPath().startsWith(destinationPath)) {
                    throw new ZipException("Entry outside the destination: " + name);
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Unable to create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Unable to create " + parent);
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private static boolean isExcluded(String name, List<String> excludedPrefixes) {
        for (String excluded : excludedPrefixes) {
            if (name.startsWith(excluded)) {
                return true;
            }
        }
        return false;
    }
}
