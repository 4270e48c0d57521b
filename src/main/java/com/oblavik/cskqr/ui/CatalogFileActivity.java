/*
 * Lists the files of one catalog type, sorted by date, from FileDao through a cursor adapter. The
 * catalog type comes from the "catalogtype" extra; without extras the activity finishes. Tapping
 * an entry opens FileQRActivity with the entry's path.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.data.CatalogCursorAdapter;
import com.oblavik.cskqr.data.CatalogHelper;
import com.oblavik.cskqr.data.FileDao;
import com.oblavik.cskqr.data.FileEntry;
import com.oblavik.cskqr.data.FileSortKeys;

public class CatalogFileActivity extends ThemedActivity {
    public static final String TAG = "CatalogFileActivity";
    public static final String EXTRA_CATALOG_TYPE = "catalogtype";
    private FileDao catalogDao;
    private FileDao.CatalogType catalogType;
    private CatalogHelper catalogHelper;
    private ListView listView;
    private CatalogCursorAdapter adapter;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalogDao = new FileDao(this);
        // Default value, replaced by the extra whenever extras are present.
        catalogType = FileDao.CatalogType.All;
        setContentView(R.layout.activity_catalog_file);
        emptyTextView = (TextView) findViewById(R.id.empty_textview);
        listView = (ListView) findViewById(R.id.files_listview);
        // The list and adapter must exist before loadData, which hands its cursor to this adapter.
        setupList();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra must be the exact name of a CatalogType constant. Enum valueOf throws
            // IllegalArgumentException for an unknown name and NullPointerException when the extra
            // is missing.
            catalogType = FileDao.CatalogType.valueOf(getIntent().getStringExtra(EXTRA_CATALOG_TYPE));
            initTitleBar(0);
            if (getTitleBar() != null && getTitleBar().areViewsBound()) {
                getTitleBar().setBackButtonVisible(true);
                getTitleBar().setFunctionButtonVisible(false);
                getTitleBar().setTitle(getTitle().toString());
            }
            loadData();
        } else {
            finish();
        }
    }

    private void setupList() {
        catalogHelper = new CatalogHelper(this);
        // Starts with no cursor; loadData supplies one later.
        adapter = new CatalogCursorAdapter(this, null, catalogHelper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CatalogFileItemClickListener(this));
    }

    final void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry makes the tap do nothing.
        FileEntry fileEntry = adapter.getEntry(position);
        if (fileEntry != null) {
            Intent intent = new Intent(this, FileQRActivity.class);
            intent.putExtra("filepath", fileEntry.path);
            startActivity(intent);
        }
    }

    private void loadData() {
        Cursor cursor = catalogDao.query(catalogType, FileSortKeys.SortKey.date);
        // A null or empty result shows the empty text instead. An empty cursor is closed here
        // because it never reaches the adapter.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        }
        emptyTextView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        // Only a non-empty cursor is passed to the adapter.
        adapter.changeCursor(cursor);
    }
}
