/*
 * Stores three distinct bitmaps under keys with two prefixes and reads two of them back. It then
 * calls c with one prefix and expects only the entries under that prefix to be gone.
 */
package im.zego.zegodocs.a;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Zego docs view's bitmap memory cache (a.a over the stand-in's size-bounded a.c).
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    @Test
    public void keepsAPutBitmapAndDropsThemByKeyPrefix() {
        a cache = a.a(RuntimeEnvironment.getApplication());
        Bitmap page1 = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        Bitmap page2 = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        Bitmap other = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);

        cache.a("fileA_1", page1);
        cache.a("fileA_2", page2);
        cache.a("fileB_1", other);
        // assertSame requires the very same Bitmap object to come back, not an equal copy.
        assertSame(page1, cache.b("fileA_1"));
        assertSame(page2, cache.b("fileA_2"));

        cache.c("fileA_");

        assertNull(cache.b("fileA_1"));
        assertNull(cache.b("fileA_2"));
        assertSame(other, cache.b("fileB_1"));
    }
}
