/*
 * A smoke test of the launch. AppHost starts and settles the activity; the test checks the list
 * adapter's rows and renders the decor view into a bitmap saved as a PNG. NATIVE graphics mode
 * makes the drawing real pixels, and the Config qualifiers fix the screen at 480 by 800 dp.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host launches Audio116780, prints the action bar title and the rows shown, and
 * writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStartTest {

    @Test
    public void startShowsTheBundledTracks() throws Exception {
        // start settles before returning, so the bundled list is already loaded here.
        Audio116780 activity = new AppHost().start();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListAdapter rows = activity.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("Row " + i + ": " + ((AudioItem) rows.getItem(i)).getTitle());
        }
        // Three bundled tracks are expected, with "Morning Tone" first; changing the bundled
        // playlist changes both numbers.
        assertEquals(3, rows.getCount());
        assertEquals("Morning Tone", ((AudioItem) rows.getItem(0)).getTitle());

        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the screen size, because nothing has
        // given it a real layout pass.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Draws the view tree into an ARGB_8888 bitmap the same size as the layout.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        // A non-empty file shows the PNG was written; its pixels are not checked.
        assertTrue(png.length() > 0);
    }
}
