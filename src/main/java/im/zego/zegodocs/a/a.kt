/*
 * Acts as the d.a bitmap store for documents, keeping images by string key in a cache whose cap,
 * counted in M, is created at 8 and raised in init to at least 72; puts may raise it but never
 * lower it. Storing an image first reads device memory figures, then adjusts the cap, then adds
 * the entry. The background and low-memory hooks trim the cache to 5. The companion hands out one
 * shared instance and also reports this process's free heap in MiB.
 */
package im.zego.zegodocs.a

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import im.zego.zegodocs.b.d

class a(context: Context) : d.a {
    private val context: Context = context
    /**
     * init passes this to adjustMaxSize: 8 * 10 = 80 is clipped to 72, so the cap leaves init at
     * 72 or more.
     */
    private val initialSizeM: Int = 8
    private val maxSizeLimitM: Int = 72

    private val cache: c = im.zego.zegodocs.a.c(initialSizeM)//主要是用于保存bitmap在内存的一个缓存池
    /**
     * Reused on every c() call; getMemoryInfo refills this object in place.
     */
    private val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
    /**
     * Fetched lazily on the first c() call and kept afterwards.
     */
    private var activityManager: ActivityManager? = null

    init {
        adjustMaxSize(initialSizeM)
    }

    /**
     * The cap is sizeNeed * 10, at most maxSizeLimitM (72), and it only ever grows. sizeNeed 3 asks
     * for 30, which is ignored once the cap is 72. Zero or negative sizes change nothing.
     */
    private fun adjustMaxSize(sizeNeed: Int) {
        if (sizeNeed > 0) {
            var newMaxSize: Int = sizeNeed * 10
            if (newMaxSize >= maxSizeLimitM) {
                newMaxSize = maxSizeLimitM
            }
            if (cache.maxSize() < newMaxSize) {
                cache.resize(newMaxSize)
            }
            im.zego.zegodocs.sdk.d.b.a.c(
                "KEY_MEMORY", "adjustMaxSize()", 105, "",
                "size:" + cache.size() + " M / " + cache.maxSize() + " M"
            )
        }
    }

    /**
     * Removes one entry by exact key, whereas c(keyPrefix) works on a key prefix.
     */
    override fun a(key: String) {
        this.cache.remove(key)
    }

    override fun a(key: String, bitmap: Bitmap) {
        // Measured in M to match the cap set in adjustMaxSize. The Int conversion truncates, so 2.9
        // becomes 2.
        val bitmapSize: Int = im.zego.zegodocs.a.c.a.a(bitmap).toInt()
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "putImage()", 77, "",
            "key:" + key + ",bitmap = " + bitmap.width + "," + bitmap.height + ",put " + bitmapSize +
                " M done, cache use:" + cache.size() + " M / " + cache.maxSize() + " M"
        )
        // 以下两条语句的顺序很重要，必须先调整maxSizeM的大小，再put新的图片
        c()
        adjustMaxSize(bitmapSize)
        cache.put(key, bitmap)
    }

    override fun c(keyPrefix: String) {
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "removeAllImageWithKeyPrefix()", 91, "",
            "000 size:" + cache.size() + " M / " + cache.maxSize() + " M"
        )
        // The prefix match is done by the cache's a(keyPrefix). This method only wraps that call
        // with size readings taken before and after.
        cache.a(keyPrefix)
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "removeAllImageWithKeyPrefix()", 93, "",
            "111 size:" + cache.size() + " M / " + cache.maxSize() + " M"
        )
    }

    override fun b(key: String): Bitmap? {
        return this.cache.get(key)
    }

    fun b() {
        // Trims to 5 M regardless of the current cap. f() does the same for low memory, and the
        // two differ only in the label passed alongside.
        cache.trimToSize(5)
        im.zego.zegodocs.sdk.d.b.a.c("KEY_MEMORY", "appEnterBackground()", 88, "", "trimTo:5M")
    }

    fun f() {
        cache.trimToSize(5)
        im.zego.zegodocs.sdk.d.b.a.c("KEY_MEMORY", "onLowMemory()", 95, "", "trimTo:5M")
    }

    fun d(): Context {
        return this.context
    }

    fun c() {
        // If getSystemService gives null, memoryInfo keeps its previous values, which are all zero
        // on first use, and percentAvail then becomes NaN from 0 / 0.
        if (activityManager == null) {
            this.activityManager =
                this.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        }
        activityManager?.getMemoryInfo(memoryInfo)
        val availMem: Float = memoryInfo.availMem.toFloat()
        val availableMems: Float =
            (availMem / Math.pow(2.0, 20.0).toFloat())
        val totalMems: Float =
            (memoryInfo.totalMem.toFloat() / Math.pow(2.0, 20.0)
                .toFloat())
        val threshold: Float =
            (memoryInfo.threshold.toFloat() / Math.pow(2.0, 20.0).toFloat())
        // Example: 1536 MiB available of 4096 MiB total gives 1536 / 4096 * 100 = 37.5.
        val percentAvail: Double = availableMems / totalMems * 100.0
        val lowMemory: Boolean = memoryInfo.lowMemory
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "checkDeviceMemory()", 70, "",
            "check device memory(),availableMems:" + availableMems + ",totalMems = " + totalMems +
                ",percentAvail:" + percentAvail + ",threshold:" + threshold + ",isLowMemory:" + lowMemory
        )
    }

    companion object Companion {
        private var instance: a? = null

        @JvmStatic
        fun a(context: Context): a {
            // The first call's context is kept for the singleton's lifetime; contexts passed to
            // later calls are ignored.
            if (instance == null) {
                instance = im.zego.zegodocs.a.a(context)
            }
            return instance!!
        }

        @JvmStatic
        fun a(): Int {
            val result: Int = b().toInt()
            // Example: 31.9 MiB free truncates to 31, which is under 32, so 0 is returned; 40.7
            // gives 40.
            if (result < 32) {
                return 0
            }
            return result
        }

        fun b(): Float {
            val maxMemory = Runtime.getRuntime().maxMemory().toFloat()
            val max =
                (maxMemory / Math.pow(2.0, 20.0).toFloat())
            val totalMemory = Runtime.getRuntime().totalMemory().toFloat()
            val total: Float =
                (totalMemory / Math.pow(2.0, 20.0).toFloat())
            val freeMemory = Runtime.getRuntime().freeMemory().toFloat()
            val free: Float =
                (freeMemory / Math.pow(2.0, 20.0).toFloat())
            // Free heap is the JVM heap limit minus the heap in use (total - free). With max 256,
            // total 100 and free 20 MiB, the result is 256 - 80 = 176.
            val realFree = max - (total - free)
            im.zego.zegodocs.sdk.d.b.a.c(
                "KEY_MEMORY", "getProcessAvailableMemory()", 47, "",
                "max = " + max + ", total = " + total + ",free:" + free + ",realFree:" + realFree
            )
            return realFree
        }
    }
}
