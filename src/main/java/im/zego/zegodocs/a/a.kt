package im.zego.zegodocs.a

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import im.zego.zegodocs.b.d

/**
 * Memory figures throughout are in MiB, that is bytes divided by 2^20.
 */
class a(context: Context) : d.a {
    private val c: Context = context
    private val d: Int = 8
    private val e: Int = 72

    private val f: c = im.zego.zegodocs.a.c(d)//主要是用于保存bitmap在内存的一个缓存池
    private val h: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
    private var g: ActivityManager? = null

    init {
        // Requests a cap of 8 * 10 = 80, which is clamped to 72.
        a(d)
    }

    /**
     * The cap is sizeNeed * 10, at most e (72), and it only ever grows. sizeNeed 3 asks for 30,
     * which is ignored once the cap is 72. Zero or negative sizes change nothing.
     */
    private fun a(sizeNeed: Int) {
        if (sizeNeed > 0) {
            var newMaxSize: Int = sizeNeed * 10
            if (newMaxSize >= e) {
                newMaxSize = e
            }
            if (f.maxSize() < newMaxSize) {
                f.resize(newMaxSize)
            }
            im.zego.zegodocs.sdk.d.b.a.c(
                "KEY_MEMORY", "adjustMaxSize()", 105, "",
                "size:" + f.size() + " M / " + f.maxSize() + " M"
            )
        }
    }

    override fun a(key: String) {
        this.f.remove(key)
    }

    override fun a(key: String, bitmap: Bitmap) {
        // Measured in M to match the cap set in a(sizeNeed). The Int conversion truncates, so 2.9
        // becomes 2.
        val bitmapSize: Int = im.zego.zegodocs.a.c.a.a(bitmap).toInt()
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "putImage()", 77, "",
            "key:" + key + ",bitmap = " + bitmap.width + "," + bitmap.height + ",put " + bitmapSize +
                " M done, cache use:" + f.size() + " M / " + f.maxSize() + " M"
        )
        // 以下两条语句的顺序很重要，必须先调整maxSizeM的大小，再put新的图片
        c()
        a(bitmapSize)
        f.put(key, bitmap)
    }

    override fun c(keyPrefix: String) {
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "removeAllImageWithKeyPrefix()", 91, "",
            "000 size:" + f.size() + " M / " + f.maxSize() + " M"
        )
        f.a(keyPrefix)
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "removeAllImageWithKeyPrefix()", 93, "",
            "111 size:" + f.size() + " M / " + f.maxSize() + " M"
        )
    }

    override fun b(key: String): Bitmap? {
        return this.f.get(key)
    }

    fun b() {
        // Trims to 5, the same target as f().
        f.trimToSize(5)
        im.zego.zegodocs.sdk.d.b.a.c("KEY_MEMORY", "appEnterBackground()", 88, "", "trimTo:5M")
    }

    fun f() {
        f.trimToSize(5)
        im.zego.zegodocs.sdk.d.b.a.c("KEY_MEMORY", "onLowMemory()", 95, "", "trimTo:5M")
    }

    fun d(): Context {
        return this.c
    }

    /**
     * Only logs device memory and changes nothing in the cache. The ActivityManager is fetched
     * once and then reused. Example: 1024 available of 4096 total gives a percentAvail of 25.0.
     */
    fun c() {
        if (g == null) {
            this.g =
                this.c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        }
        g?.getMemoryInfo(h)
        val availMem: Float = h.availMem.toFloat()
        val availableMems: Float =
            (availMem / Math.pow(2.0, 20.0).toFloat())
        val totalMems: Float =
            (h.totalMem.toFloat() / Math.pow(2.0, 20.0)
                .toFloat())
        val threshold: Float =
            (h.threshold.toFloat() / Math.pow(2.0, 20.0).toFloat())
        val percentAvail: Double = availableMems / totalMems * 100.0
        val lowMemory: Boolean = h.lowMemory
        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_MEMORY", "checkDeviceMemory()", 70, "",
            "check device memory(),availableMems:" + availableMems + ",totalMems = " + totalMems +
                ",percentAvail:" + percentAvail + ",threshold:" + threshold + ",isLowMemory:" + lowMemory
        )
    }

    companion object Companion {
        private var b: a? = null

        @JvmStatic
        fun a(context: Context): a {
            // The context from the first call is kept. Later calls return the same instance,
            // whatever context they pass.
            if (b == null) {
                b = im.zego.zegodocs.a.a(context)
            }
            return b!!
        }

        @JvmStatic
        fun a(): Int {
            // Truncated to whole MiB, and anything under 32 is reported as 0.
            val result: Int = b().toInt()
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
            // Headroom is the max heap minus the heap in use: max 256, total 100 and free 20 give
            // 256 - 80 = 176.
            val realFree = max - (total - free)
            im.zego.zegodocs.sdk.d.b.a.c(
                "KEY_MEMORY", "getProcessAvailableMemory()", 47, "",
                "max = " + max + ", total = " + total + ",free:" + free + ",realFree:" + realFree
            )
            return realFree
        }
    }
}
