/*
 * Resolves the path extra once in onCreate into the file field, fills the name and size views, and
 * wires the button to performAction. performAction checks the file again and then starts the
 * intent that viewIntent builds. A missing file leaves the button in place, but a click only shows
 * a toast. viewIntent is static and needs no activity state.
 */
package com.oblavik.cskqr.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavik.cskqr.R;

import java.io.File;

/**
 * Shows the local file named by the "filepath" extra; its button opens the file, or installs an
 * APK.
 */
public class LocalFileActivity extends ThemedActivity {

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localfile);
        initTitleBar(0);
        // Title bar setup is skipped when its views are not bound. The rest of the screen does not
        // depend on it.
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        String path = getIntent().getStringExtra("filepath");
        // An empty or absent extra gives a null file, which the later checks treat like a file
        // that does not exist.
        file = TextUtils.isEmpty(path) ? null : new File(path);
        TextView nameView = (TextView) findViewById(R.id.filename_textview);
        TextView infoView = (TextView) findViewById(R.id.fileinfo_textview);
        Button actionButton = (Button) findViewById(R.id.action_button);
        if (file != null && file.exists()) {
            nameView.setText(file.getName());
            infoView.setText(Formatter.formatFileSize(this, file.length()));
            // The label is chosen by the lower-cased suffix, so "App.APK" also gets the APK label.
            actionButton.setText(file.getName().toLowerCase().endsWith(".apk") ? "安装" : "打开");
        } else {
            // A given path whose file is gone still shows its name, while a null file shows a
            // blank name. The button keeps the text from the layout.
            nameView.setText(file == null ? "" : file.getName());
            infoView.setText("文件不存在");
        }
        actionButton.setOnClickListener(new LocalFileActionClickListener(this));
    }

    final void performAction() {
        // Checked again on click because the file may have been deleted since onCreate.
        if (file == null || !file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(viewIntent(file));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The system's viewer for the file's type, or the package installer for an APK.
     */
    public static Intent viewIntent(File file) {
        String name = file.getName().toLowerCase();
        String type;
        if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            // The extension is the text after the last dot. A name with no dot gives lastIndexOf
            // -1, so the whole name is looked up, e.g. "readme" as "readme". An unknown extension
            // yields null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }
}
