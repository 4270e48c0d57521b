/*
 * Robolectric test that starts the app through the splash screen and prints the main grid's
 * labels, the smart-service status and the PC button text. It then renders the whole window into a
 * PNG in the temp directory and prints the file's path. A standard status bar is switched on first
 * so the drawing has the bar above the content.
 */
package com.oblavik.cskqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblavik.cskqr.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The README's start: launches the app as the launcher does, then prints and draws the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Robolectric shows no status bar unless asked; its standard one lets the screen be drawn
        // as on a phone, with the content below the bar.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        // Every member is looked up by name and called through reflection: the default display's
        // SystemUi instance is fetched and given the STANDARD_STATUS_BAR behaviour.
        Method forDisplay = systemUi.getMethod("systemUiForDefaultDisplay");
        Method setBehavior = systemUi.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        Field standard = systemUi.getField("STANDARD_STATUS_BAR");
        forDisplay.setAccessible(true);
        setBehavior.setAccessible(true);
        standard.setAccessible(true);
        // Static members are invoked with a null receiver; this must run before the activities
        // start so their windows are laid out with the bar.
        setBehavior.invoke(forDisplay.invoke(null), standard.get(null));

        // Returns the main screen after the splash's 3000 ms delay has been run on the main
        // looper.
        MainActivity main = TestApp.start();
        GridView grid = main.findViewById(R.id.function_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with no view to recycle; empty labels are skipped, so only
            // cells with a label are printed.
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.function_textview);
            if (cell.getText().length() > 0) {
                System.out.println("function: " + cell.getText());
            }
        }
        System.out.println("smart service: " + ((TextView) main.findViewById(R.id.smartservice_textview)).getText());
        System.out.println("PC button: " + ((TextView) main.findViewById(R.id.connectpc_button)).getText());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it covers the status bar and content
        // together.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("java.io.tmpdir"), "cskqr-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
