package com.oblavik.cskqr.file;

import com.oblavik.cskqr.data.FileEntry;

import java.io.File;
import java.io.FileFilter;

/**
 * Checks and conversions for the folder browser.
 */
public class FileUtils {

    /** Folders and plain files; devices, sockets and dangling links are left out. */
    public static boolean isSupported(String path) {
        File file = new File(path);
        return file.isDirectory() || file.isFile();
    }

    public static boolean isReadable(String path) {
        return new File(path).canRead();
    }

    /**
     * A folder counts the children that pass the filter. Returns null for a file that is gone, or
     * for an unreadable one when checkReadable is set.
     */
    public static FileEntry toFileEntry(File file, FileFilter filter, boolean checkReadable) {
        if (!file.exists() || (checkReadable && !file.canRead())) {
            return null;
        }
        FileEntry entry = new FileEntry();
        entry.path = file.getAbsolutePath();
        entry.name = file.getName();
        entry.size = file.length();
        entry.date = file.lastModified();
        entry.directory = file.isDirectory();
        if (entry.directory) {
            File[] children = file.listFiles(filter);
            entry.childCount = children == null ? 0 : children.length;
        }
        return entry;
    }
}
