/*
 * Browses the folder named in the "folder" extra and lists the entries that pass FileDao's filter
 * and the FileUtils checks. Tapping a subfolder opens it in the same activity and pushes it on
 * pathStack, while tapping a file opens FileQRActivity with its path. Back pops the stack and
 * reloads the parent until only the start folder is left, and the next back leaves the activity.
 * Without the extra the activity finishes at once.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.data.CatalogHelper;
import com.oblavik.cskqr.data.FileDao;
import com.oblavik.cskqr.data.FileEntry;
import com.oblavik.cskqr.file.FileListAdapter;
import com.oblavik.cskqr.file.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class FolderActivity extends ThemedActivity {


    private List<String> pathStack;
    private FileListAdapter fileAdapter;
    private CatalogHelper fileSource;
    private FileDao fileFilter;

    private ListView listView;
    private TextView pathText;
    private TextView emptyText;

    private String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_files);

        pathText = (TextView) findViewById(R.id.folder_textview);
        emptyText = (TextView) findViewById(R.id.empty_textview);
        listView = (ListView) findViewById(R.id.files_listview);

        // Must come before loadFolder, which writes entries into the adapter created here.
        setupList();

        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }



        // Created before loadFolder, because both the listing and the entry building read its
        // filter.
        fileFilter = new FileDao(this);

        if(getIntent() != null && getIntent().getExtras() != null) {
            currentPath = getIntent().getStringExtra("folder");
        }

        // Without a "folder" extra the activity closes at once and pathStack stays null.
        if (TextUtils.isEmpty(currentPath)) {
            finish();
        } else {

            pathStack = new Vector<String>();
            pathStack.add(currentPath);

            loadFolder(currentPath);
        }
    }

    private void loadFolder(String path) {
        boolean empty = true;

        File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {


            pathText.setText(path);

            Vector<FileEntry> list = new Vector<FileEntry>();

            // listFiles returns null when the folder cannot be read; the empty state then shows
            // while the adapter keeps its previous entries.
            File[] files = folder.listFiles(fileFilter.getFilter());
            if (files == null) {

                showEmptyState(true);
                return;
            }

            for (File file : files) {
                String filePath = file.getAbsolutePath();

                // Each listed file must also be supported and readable, and entries that
                // toFileEntry turns into null are dropped.
                if (FileUtils.isSupported(filePath) && FileUtils.isReadable(filePath)) {
                    FileEntry entry = FileUtils.toFileEntry(file, fileFilter.getFilter(), false);
                    if (entry != null) {
                        list.add(entry);
                    }
                }
            }

            if (list.size() != 0) {
                empty = false;
            }

            showEmptyState(empty);

            fileAdapter.setData(list);
        } else {
            // A missing path or a plain file shows the empty state and leaves the path label and
            // the adapter unchanged.
            showEmptyState(true);
        }
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            listView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);

        } else {

            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
    }


    private void setupList() {
        fileSource = new CatalogHelper(this);
        fileAdapter = new FileListAdapter(this, fileSource);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(new FolderItemClickListener(this));
    }


    /**
     * Folders open in place: the folder is loaded and then pushed, so the top of pathStack names
     * the folder on screen. Any other entry opens FileQRActivity with its path.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileEntry info = (FileEntry) fileAdapter.getItem(position);
        if (info != null) {

            // 判断是否是文件夹
            if (new File(info.path).isDirectory()) {
                loadFolder(info.path);
                pathStack.add(info.path);
            } else {
                Intent intent = new Intent(this, FileQRActivity.class);
                intent.putExtra("filepath", info.path);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The start folder sits at the bottom of the stack. From /a, opening /a/b and then /a/b/c
        // gives [/a, /a/b, /a/b/c]. Back reloads /a/b, then /a, and the third back leaves the
        // activity.
        if (pathStack.size() <= 1) {
            super.onBackPressed();
        } else {

            pathStack.remove(pathStack.size() - 1);

            loadFolder(pathStack.get(pathStack.size() - 1));
        }
    }
}
