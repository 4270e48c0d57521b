/*
 * Chooses a list row's icon from the file's path. An .apk is parsed as a package archive for its
 * own icon, and a picture extension leads to a scaled-down decode. Anything else, or a parse or
 * decode that gives nothing, falls back to the default drawable. The suffix checks run on the
 * lowercased path, so case does not matter. Archive parsing and decoding run on the calling thread
 * at every load call, and nothing is cached.
 */
package com.oblavik.cskqr.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.oblavik.cskqr.R;

/**
 * Sets a row's icon by file kind: an APK's own icon, a picture's thumbnail, else the default icon.
 */
public class CatalogHelper {

    private static final String[] PICTURE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    /**
     * Target edge in pixels; decodeThumbnail keeps halving while both sides stay at least this
     * big.
     */
    private static final int THUMB_SIZE = 96;

    private final Context context;

    public CatalogHelper(Context context) {
        this.context = context;
    }

    /**
     * The frame, when given, shows only around a picture's thumbnail.
     */
    public void load(String path, ImageView iconView, ImageView frameView) {
        // A null path becomes empty, so no suffix matches and the default icon is shown.
        String lower = path == null ? "" : path.toLowerCase();
        Bitmap thumb = null;
        if (lower.endsWith(".apk")) {
            PackageManager pm = context.getPackageManager();
            // Returns null when the file cannot be read as a package, which leads to the default
            // icon below.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo app = info.applicationInfo;
                // An archive's resources are found through its own path.
                app.sourceDir = path;
                app.publicSourceDir = path;
                iconView.setImageDrawable(app.loadIcon(pm));
            } else {
                iconView.setImageResource(R.drawable.file_icon_default);
            }
        } else {
            if (isPicture(lower)) {
                thumb = decodeThumbnail(path);
            }
            if (thumb != null) {
                iconView.setImageBitmap(thumb);
            } else {
                iconView.setImageResource(R.drawable.file_icon_default);
            }
        }
        if (frameView != null) {
            // thumb stays null on the APK branch, so the frame is hidden for APK icons as well.
            frameView.setVisibility(thumb != null ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isPicture(String lowerPath) {
        for (String extension : PICTURE_EXTENSIONS) {
            if (lowerPath.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the picture scaled down by a power of two to about the icon's size.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight; no pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 1000x800 picture the sample goes 2 (500x400), 4 (250x200), then 8 (125x100). It
        // stops because 1000/16 = 62 is below 96, so the thumbnail is decoded at about 125x100.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
