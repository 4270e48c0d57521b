/*
 * Builds media-store queries that pick files by kind and returns the raw cursor. It also supplies
 * the filter that hides dot-named entries from folder listings. query turns a CatalogType into
 * clauses joined by OR. APKs, documents and archives are matched by path suffix, videos and
 * pictures by the media-store type column, and All adds every clause. Selection text and arguments
 * are built in step, so each '?' gets the next argument. The caller owns the returned cursor and
 * has to close it.
 */
package com.oblavik.cskqr.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's media store by file kind, and filters folder listings.
 */
public class FileDao {

    public enum CatalogType {
        All, Apk, Video, Picture, Doc, Zip
    }

    /**
     * Column order matters: CatalogCursorAdapter reads path, size and modified time at indexes 1,
     * 2 and 3.
     */
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
    };

    /**
     * Extensions are written without the dot; addExtensions adds it.
     */
    private static final String[] DOC_EXTENSIONS = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"};
    private static final String[] ZIP_EXTENSIONS = {"zip", "rar", "7z"};

    private final Context context;

    /** Hidden entries (names starting with a dot) stay out of folder listings. */
    private final FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.getName().startsWith(".");
        }
    };

    public FileDao(Context context) {
        this.context = context;
    }

    public FileFilter getFilter() {
        return filter;
    }

    /**
     * The media store's files of one kind, in the given order.
     */
    public Cursor query(CatalogType type, FileSortKeys.SortKey sortKey) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if (type == CatalogType.Apk || type == CatalogType.All) {
            addExtensions(selection, args, "apk");
        }
        if (type == CatalogType.Video || type == CatalogType.All) {
            addMediaType(selection, args, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (type == CatalogType.Picture || type == CatalogType.All) {
            addMediaType(selection, args, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        if (type == CatalogType.Doc || type == CatalogType.All) {
            addExtensions(selection, args, DOC_EXTENSIONS);
        }
        if (type == CatalogType.Zip || type == CatalogType.All) {
            addExtensions(selection, args, ZIP_EXTENSIONS);
        }
        // For Zip the selection reads "_data LIKE ? OR _data LIKE ? OR _data LIKE ?", with
        // arguments %.zip, %.rar and %.7z.
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                selection.toString(), args.toArray(new String[args.size()]), sortKey.orderBy);
    }

    private static void addExtensions(StringBuilder selection, List<String> args, String... extensions) {
        for (String extension : extensions) {
            or(selection).append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            // The leading % lets any folder and base name precede the suffix; SQLite's LIKE
            // ignores ASCII case by default, so FILE.APK matches too.
            args.add("%." + extension);
        }
    }

    private static void addMediaType(StringBuilder selection, List<String> args, int mediaType) {
        or(selection).append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        args.add(String.valueOf(mediaType));
    }

    private static StringBuilder or(StringBuilder selection) {
        // Adds " OR " only when a clause is already present, so the first clause starts bare.
        return selection.length() == 0 ? selection : selection.append(" OR ");
    }
}
