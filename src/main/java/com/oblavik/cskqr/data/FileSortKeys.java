package com.oblavik.cskqr.data;

import android.provider.MediaStore;

/**
 * Orders of a catalog query.
 */
public class FileSortKeys {

    public enum SortKey {
        /** Newest first. */
        date(MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

        final String orderBy;

        SortKey(String orderBy) {
            this.orderBy = orderBy;
        }
    }
}
