package com.adobe.dps.contentviewer.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.Normalizer.Form;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for managing files and directories.
 */
@Singleton
public class FileUtils {

    private static final Form[] UNICODE_NORMALIZATION_FORMS = {Form.NFD, Form.NFC};
    /**
     * Resolved once when the class loads, so string resources must be readable by then. Indexes 0
     * to 4 run from bytes to terabytes.
     */
    private static final String[] FILE_SIZE_UNITS = new String[]{
            MainApplication.getResourceString(R.string.file_size_b),
            MainApplication.getResourceString(R.string.file_size_kb),
            MainApplication.getResourceString(R.string.file_size_mb),
            MainApplication.getResourceString(R.string.file_size_gb),
            MainApplication.getResourceString(R.string.file_size_tb)
    };

    @Inject
    public FileUtils() {}

    /**
     * Returns whether the given file or directory was deleted successfully.
     *
     * @param fileOrDirectory a {@link File} or {@code File} directory to delete.
     * @param filter an optional filter to include only certain elements that need to be recursively deleted.
     * @return true if delete was successful, false if otherwise.
     */
    public boolean recursiveDelete(File fileOrDirectory, final FileFilter filter) {
        // A null argument is rejected at once, before isDirectory() is reached.
        if (fileOrDirectory == null) {
            throw new NullPointerException();
        }

        boolean success = true;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The recursive call comes first, so every child is tried even after an
                    // earlier failure.
                    success = recursiveDelete(child, filter) && success;
                }
            }
        }

        // A directory is deleted only when every child call succeeded. Entries the filter rejects
        // are kept, but their accepted children are still deleted.
        return success && (filter == null || filter.accept(fileOrDirectory)) ? fileOrDirectory.delete()
                : success;
    }


    public File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

    public File createFile(String pathName) {
        return new File(pathName);
    }

    public File createFile(File directory, String name) {
        return new File(directory, name);
    }

    public File appendPathToFile(File file, String path) {
        return createFile(file.getAbsolutePath() + File.separatorChar + path);
    }

    public StatFs createStatFs(String path) {
        return new StatFs(path);
    }

    /**
     * Answers whether there exists a file at the given path
     */
    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    /**
     * Tries to fix the Unicode normalization of a path that does not exist as given.
     *
     * @param path path with possible encoding issues
     * @return possibly fixed up path
     */
    public String normalizeUnicodeInFilePath(String path) {
        // Use the first normalization form (NFD, then NFC) that names an existing path
        String resultantPath = path;
        // An existing path, or one that no form can match, is returned unchanged.
        if (!pathExists(path)) {
            for (Form form : UNICODE_NORMALIZATION_FORMS) {
                // A path already in this form would normalize to itself, so that form is skipped.
                if (!Normalizer.isNormalized(path, form)) {
                    String tryPath = Normalizer.normalize(path, form);
                    if (pathExists(tryPath)) {
                        resultantPath = tryPath;
                        break;
                    }
                }
            }
        }
        return resultantPath;
    }

    /**
     * Retrieves a pair of the readable size and file size unit for the file size given in
     * bytes.
     *
     * @param sizeInBytes the file size in bytes
     * @return a pair of the readable size, and its accompanying file size unit
     */
    public Pair<String, String> getReadableFileSize(long sizeInBytes) {
        // Zero or negative sizes give "0" with an empty unit.
        if (sizeInBytes <= 0) {
            return new Pair<>("0", "");
        }
        // Example: 1,536,000 bytes gives log base 1024 of about 2.05, so index 2. Then 1536000 /
        // 1048576 is about 1.46, which formats as "1.5".
        int unitIndex = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return new Pair<>(decimalFormat.format((double) sizeInBytes / Math.pow(1024.0, unitIndex)),
                FILE_SIZE_UNITS[unitIndex]);
    }

    /**
     * @return true if the storage backing the given path is mounted, or its state is unknown and the path is
     * writable.
     */
    public boolean canWriteCompat(File path) {
        if (path != null) {
            String state = EnvironmentCompat.getStorageState(path);
            // When the state is MEDIA_UNKNOWN, the result falls back to whether the path itself is
            // writable.
            return (Environment.MEDIA_MOUNTED.equals(state))
                    || (EnvironmentCompat.MEDIA_UNKNOWN.equals(state) && path.canWrite());
        }
        return false;
    }

    public File buildPath(File initialPath, String... subDirs) {
        for (String dir : subDirs) {
            // A null initial path makes the first segment a relative root. With no segments, the
            // input is returned as is, even if null.
            initialPath = initialPath == null ? new File(dir) : new File(initialPath, dir);
        }
        return initialPath;
    }

    /**
     * @param directory the directory to ensure is created
     * @return the directory created, or null if creation failed
     */
    public File ensureDirExists(File directory) {
        // The final exists() covers mkdirs() returning false because the directory appeared in the
        // meantime.
        if (!directory.exists() && !directory.mkdirs() && !directory.exists()) {
            DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", directory);
            directory = null;
        }
        return directory;
    }

    public String readFirstLine(File file, Charset encoding) throws IOException {
        return Files.readFirstLine(file, encoding);
    }

    public void write(byte[] from, File to) throws IOException {
        Files.write(from, to);
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }
}
