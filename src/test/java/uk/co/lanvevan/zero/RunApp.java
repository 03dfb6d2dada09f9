/*
 * Starts a fresh app process with the starter service and main, drains the main looper, prints
 * every visible non-empty text under the window's decor view to standard output, and then draws
 * that view into a bitmap that is saved as a PNG file.
 */
package uk.co.lanvevan.zero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: starts the app, prints the texts on screen, writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void start() throws Exception {
        main activity = TestApp.start();
        // Runs any work that setup posted to the main looper, so the printed texts and the picture
        // show the settled screen.
        TestApp.idle();
        View root = activity.getWindow().getDecorView();
        for (String text : TestApp.texts(root)) {
            System.out.println(text);
        }
        screenshot(root, "target/screen.png");
    }

    static void screenshot(View root, String path) throws Exception {
        // The bitmap takes the root's laid-out size, so the activity must already be set up;
        // native graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
