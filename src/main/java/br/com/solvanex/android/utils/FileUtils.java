/*
 * File-system helpers reached through injection: recursive deletion that reports freed bytes,
 * existence checks that also try Unicode-normalized paths, size totals and readable size strings,
 * directory creation locked per location, channel copying, and reuse of unchanged resources
 * between two versions of a purgeable. Most methods are thin wrappers over java.io and Guava
 * Files. Shared state is the two static tables and the per-constant locks used by ensureDirExists.
 * recursiveDelete removes entries through deleteFile, and copyMatchingResourcesBetweenPurgeables
 * writes through copy.
 */
package br.com.solvanex.android.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.vo.Resource;

import com.google.common.io.Files;
import com.google.common.net.UrlEscapers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Collection;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

    /**
     * normalizeUnicodeInFilePath returns the first form that exists, so when both variants exist
     * on disk the NFD one wins.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = new Normalizer.Form[] {
            // Both NFD and NFC are checked, NFD first.
            Normalizer.Form.NFD,
            Normalizer.Form.NFC
    };

    /**
     * Indexed by the power of 1024 computed in getReadableFileSize, from bytes at 0 to terabytes
     * at 4; the strings are read from resources when the class first loads.
     */
    private static final String[] FILE_SIZE_UNITS = new String[] {
        MainApplication.getResourceString(R.string.units_bytes),
        MainApplication.getResourceString(R.string.units_kilobytes),
        MainApplication.getResourceString(R.string.units_megabytes),
        MainApplication.getResourceString(R.string.units_gigabytes),
        MainApplication.getResourceString(R.string.units_terabytes)
    };

    @Inject
    public FileUtils () {}

    /**
     * Depth-first; returns the bytes of regular files actually deleted, and directories add no
     * bytes. With a filter only accepted files go and every directory stays; without one the whole
     * tree goes. Example: an unfiltered directory holding 100 and 200 byte files returns 300, or
     * 100 if the second delete fails.
     */
    public long recursiveDelete(File fileOrDirectory, FileFilter filter) {
        if (fileOrDirectory == null) {
            throw new NullPointerException();
        }
        long freedUpBytes = 0;
        try {
            if (fileOrDirectory.isDirectory()) {

                // listFiles returns null when the directory cannot be listed; its children are
                // then skipped.
                File[] children = fileOrDirectory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // isInterrupted leaves the flag set, so each enclosing level also stops at
                        // its next child and returns its partial total.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("recursiveDelete is interrupted");
                        }
                        freedUpBytes += recursiveDelete(child, filter);
                    }
                }

                // The directory goes only after its children, since a non-empty directory cannot
                // be deleted.
                if (filter == null) {
                    deleteFile(fileOrDirectory);
                }
            } else {
                if (filter == null || filter.accept(fileOrDirectory)) {
                    // Length is read before deleting and added in advance, then subtracted again
                    // if the delete fails.
                    long length = fileOrDirectory.length();
                    freedUpBytes += length;
                    if (!deleteFile(fileOrDirectory)) {
                        freedUpBytes -= length;
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupted: return the bytes freed so far.
        }
        return freedUpBytes;
    }

    /**
     * Renames the entry to its absolute path with the current millisecond time appended, then
     * deletes that renamed entry, so the original path is vacated first. Returns true only if both
     * steps succeed, and false for null.
     */
    public boolean deleteFile(File fileOrDirectory) {
        boolean result = false;
        if (fileOrDirectory != null) {
            File file = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
            if (fileOrDirectory.renameTo(file)) {
                result = file.delete();
            }
        }
        return result;
    }

    public File createFile(String pathname) {
        return new File(pathname);
    }

    public File createFile(File parent, String child ) {
        return new File(parent, child);
    }

    /**
     * Joins with the platform separator and no normalization: file /a with path b/c gives /a/b/c.
     */
    public File appendPathToFile(File file, String path) {
        return createFile(file.getAbsolutePath() + File.separatorChar + path);
    }

    public boolean pathExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * An existing path comes back unchanged. Otherwise each form the path is not already in is
     * applied, and the first result that exists is returned; if none exists, the original path is
     * returned.
     */
    public String normalizeUnicodeInFilePath(String path) {
        if (!pathExists(path)) {
            for(Normalizer.Form form : UNICODE_NORMALIZATION_FORMS) {
                if (!Normalizer.isNormalized(path, form)) {
                    String pathNormalized = Normalizer.normalize(path, form);
                    if(pathExists(pathNormalized)){
                        return pathNormalized;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Sums the lengths of regular files at every depth; a missing directory or an unlistable one
     * adds 0.
     */
    public long getDirectorySize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size += getDirectorySize(fileList[i]);
                    } else {
                        size += fileList[i].length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * The unit index is floor(log base 1024 of the size), found as a ratio of log10 values.
     * Example: 1536 gives 1.058, so index 1, and 1536 / 1024 = 1.5, so ("1.5", kilobytes). Zero or
     * negative sizes give ("0", ""). DecimalFormat uses the default locale's separators.
     */
    public Pair<String, String> getReadableFileSize(long sizeInBytes) {
        if(sizeInBytes <= 0) {
            return new Pair<>("0", "");
        }
        int logSize = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return new Pair<>(df.format(sizeInBytes / Math.pow(1024, logSize)), FILE_SIZE_UNITS[logSize]);
    }

    /**
     * True for mounted storage, or for an unknown state when the path itself is writable; every
     * other state and null give false.
     */
    public boolean canWriteCompat(File path) {
        if (path != null) {
            String state = EnvironmentCompat.getStorageState(path);

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
            if (EnvironmentCompat.MEDIA_UNKNOWN.equals(state)
                    && path.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null base lets the first segment start the path: (null, "a", "b") gives a/b. With no
     * segments the base comes back as it is, even when null.
     */
    public File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                cur = new File(segment);
            } else {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    /**
     * Each constant owns its own lock, so directory creation is serialized per location rather
     * than across all locations.
     */
    public enum DirectoryLocation {
        CACHE,
        FINAL,
        DATA;

        public final Object directoryLock = new Object();
    }

    public File ensureDirExists(File dir, DirectoryLocation locationConst) {
        synchronized (locationConst.directoryLock) {
            // exists is checked again after mkdirs fails, because mkdirs also returns false when
            // another thread or process created the directory in between.
            if ((!dir.exists()
                    && !dir.mkdirs()) && !dir.exists()) {
                DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", dir);
                return null;
            }
        }
        return dir;
    }

    public String readFirstLine(File receiptFile, Charset charset) throws IOException {
        return Files.readFirstLine(receiptFile, charset);
    }

    public void write(byte[] bytes, File file) throws IOException {
        Files.write(bytes, file);
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }

    /**
     * Gets the available space left on the sdCard
     *
     * @return available space left in external storage (sdcard)
     */
    public long getAvailableSpaceOnSdCard() {
        File file = Environment.getExternalStorageDirectory();
        StatFs fileStats = new StatFs(file.getPath());
        // Bytes available to this app on the primary external storage volume.
        return fileStats.getAvailableBytes();
    }

    /**
     * The destination is created or truncated. The size is taken once at the start.
     */
    public void copy(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so it loops; a call that moves nothing
            // ends the loop.
            while (position < size) {
                long transferred = inChannel.transferTo(position, size - position, outChannel);
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        }
        finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Copies matching files between two version of a purgeable.  Matching files must be the same size in both versions as well as the resources
     * in the old version.
     * @param oldPurgeable  The old version of the purgeable.
     * @param oldResourceMap  A map of Resources in the old purgeable by md5 value.
     * @param oldForTrimAmount  The amount to trim from the old purgeable's resource.
     * @param newPurgeable  The new version of the purgeable to copy resources to.
     * @param newResources  A list of Resources in the new version of the purgeable.
     * @param newForTrimAmount  The amount to trim from the new purgeable's resource.
     * @return True if any file was copied.  False otherwise.
     *
     * Note: This method never completely deletes anything.
     *
     * @throws IOException
     */
    public boolean copyMatchingResourcesBetweenPurgeables(Purgeable oldPurgeable, HashMap<String, Resource> oldResourceMap, int oldForTrimAmount, Purgeable newPurgeable, Collection<Resource> newResources, int newForTrimAmount) throws IOException {

        DpsLog.v(DpsLogCategory.DOWNLOAD, "Copying files between two versions of a purgeable. Source purgeable %s has %d files and %d trim. Destination purgeable is %s and has %d files to compare and %d trim.", oldPurgeable.getLocalStorageId(), oldResourceMap.size(), oldForTrimAmount, newPurgeable.getLocalStorageId(), newResources.size(), newForTrimAmount);

        String oldPurgeableRootPath = oldPurgeable.getRoot().getAbsolutePath();
        String newPurgeableRootPath = newPurgeable.getRoot().getAbsolutePath();

        boolean filesCopied = false;
        // Only new resources whose file is missing are considered. An old resource is reused when
        // it has the same md5, its file exists, the file's length equals the recorded length, and
        // both recorded lengths are equal.
        for (Resource newResource : newResources) {
            // Build file like object for each new resource
            String newResourceRelativePath = newResource.href.substring(newForTrimAmount);
            // The trimmed href is appended to the root with no separator added, so it must start
            // with one. Example: href /issue/img/a.png with trim 6 gives /img/a.png.
            File newResourceFile = createFile(newPurgeableRootPath + newResourceRelativePath);

            if (!newResourceFile.exists()) {
                // We only want to try to copy files that don't exist yet.

                // Get old resource that matches the md5 value of the new resource
                Resource oldResource = oldResourceMap.get(newResource.md5);
                if (oldResource != null) {
                    String oldResourceRelativePath = oldResource.href.substring(oldForTrimAmount);
                    File oldResourceFile = createFile(oldPurgeableRootPath + oldResourceRelativePath);

                    if (oldResourceFile.exists() && oldResourceFile.length() == oldResource.length && oldResource.length == newResource.length) {
                        // We have the same Resource in both purgeables and they match in hash and size.
                        // Copy, if the resource exists.

                        // Create new file location path if needed
                        DpsLog.v(DpsLogCategory.ENTITY_DOWNLOAD, "Copying matching resource \"%s\" from \"%s\" to \"%s\".", newResource.href, oldResourceFile, newResourceFile);
                        // The result of mkdirs is ignored; if the parent is still missing, copy
                        // fails with an exception.
                        newResourceFile.getParentFile().mkdirs();

                        // An IOException here stops the loop and propagates, and files copied
                        // earlier remain.
                        copy(oldResourceFile, newResourceFile);
                        filesCopied=true;
                    }
                }
            }
        }

        return filesCopied;
    }

    public void moveFile(File tempFile, File outputFile) throws IOException {
        // Guava renames the file, or copies and then deletes the source when renaming fails.
        Files.move(tempFile, outputFile);
    }

    public OutputStream createFileOutputStream(File file) throws FileNotFoundException {
        // Opens in append mode, so existing content is kept. The buffer must be flushed or closed
        // before writes reach the file.
        return new BufferedOutputStream(new FileOutputStream(file, true));
    }

    public String getEscapedPath(String path) {
        // Uses Guava's URL fragment escaper, which turns a space into %20 and leaves / unchanged;
        // ExternalIntentHandler tries this form when the raw path does not exist.
        return UrlEscapers.urlFragmentEscaper().escape(path);
    }
}
