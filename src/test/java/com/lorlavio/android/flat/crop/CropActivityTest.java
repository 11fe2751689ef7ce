/*
 * Builds a 200x100 picture with a light page on a dark background and writes it as a PNG to the
 * cache directory. It then launches CropActivity through its own Contract intent, moves the crop
 * view's corners onto the page and presses done. Because the activity's work happens off the test
 * thread and posts back, idleUntil drives the paused main looper with real sleeps until each
 * condition holds. The check ends by reading the saved file: it must be 160x80, gray, and span
 * from near black to near white.
 */
package com.lorlavio.android.flat.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorlavio.android.flat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The crop screen cuts the chosen corners out of an image file and returns the saved page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropActivityTest {

    /** Runs the paused main looper until condition holds (background work posts to it). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time, not looper time, so a condition that never holds
        // fails the test after ten seconds instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() only runs messages already posted; the short sleep after it gives other
            // threads time to post the next one before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void cropsTheImageAndReturnsTheEnhancedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 200x100 picture: a light page (x 20..179, y 10..89) on a dark table.
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                boolean page = x >= 20 && x < 180 && y >= 10 && y < 90;
                // Only the low byte changes with x % 16, so the page's blue goes from 0xB0 to 0xBF
                // while red and green stay fixed: a faint texture of 16 levels.
                picture.setRGB(x, y, page ? 0xD0C8B0 + (x % 16) : 0x302820);
            }
        }
        File source = new File(context.getCacheDir(), "picture.png");
        ImageIO.write(picture, "png", source);

        // The intent comes from the same Contract a caller would use, so the test also covers how
        // the argument is packed.
        Intent intent = new CropActivity.Contract().createIntent(context, new CropArgument(source.getAbsolutePath(), true));
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent);
        // The theme is set before setup() runs onCreate, so the layout is inflated under an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        CropActivity activity = controller.setup().get();

        CropView cropView = activity.findViewById(R.id.crop_view);
        // The bitmap appears only after the picture is decoded, so the test waits for it; its
        // width of 200 matches the source file.
        idleUntil(() -> cropView.getBitmap() != null);
        assertEquals(200, cropView.getBitmap().getWidth());
        // The corners start on the image's corners; the user puts them on the page's.
        assertEquals(200f, cropView.getCorners()[2], 0f);
        float[] page = {20, 10, 180, 10, 180, 90, 20, 90};
        // The page's corners in the same order, clockwise from top-left, overwrite the view's
        // eight corner values in place.
        System.arraycopy(page, 0, cropView.getCorners(), 0, 8);

        activity.findViewById(R.id.btn_crop_done).performClick();
        // The result code and intent are read below, once the activity is finishing.
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // parseResult is the Contract's reverse of createIntent and turns the result intent into a
        // CroppedResult.
        CroppedResult result = new CropActivity.Contract()
                .parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertNotNull(result.getEnhancedUrl());
        File saved = new File(result.getEnhancedUrl());
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
        BufferedImage out = ImageIO.read(saved);
        assertNotNull(out);
        // 160 = 180 - 20 and 80 = 90 - 10: the output takes its size from the chosen
        // quadrilateral's edges.
        assertEquals(160, out.getWidth());
        assertEquals(80, out.getHeight());
        // Enhanced: gray, with the page's faint texture stretched to the full black..white range.
        int min = 255;
        int max = 0;
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                int rgb = out.getRGB(x, y);
                int r = rgb >> 16 & 0xFF;
                int g = rgb >> 8 & 0xFF;
                int b = rgb & 0xFF;
                // A pixel counts as gray when its channels differ by at most 2, which allows for
                // rounding.
                assertTrue(Math.abs(r - g) <= 2 && Math.abs(g - b) <= 2);
                min = Math.min(min, g);
                max = Math.max(max, g);
            }
        }
        // Since the input page only spanned 16 blue levels, a minimum below 20 and a maximum above
        // 235 show that the contrast was stretched, not just desaturated.
        assertTrue("darkest " + min, min < 20);
        assertTrue("brightest " + max, max > 235);
    }
}
