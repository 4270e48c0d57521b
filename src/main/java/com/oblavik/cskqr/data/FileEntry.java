package com.oblavik.cskqr.data;

/**
 * One file or folder as a list row shows it.
 */
public class FileEntry {
    public String path;
    public String name;
    public long size;
    /** Last modification, in milliseconds. */
    public long date;
    public boolean directory;
    /** Entries a folder holds (folders only). */
    public int childCount;
}
