// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the memory cache of page bitmaps, bounded in MiB.
package im.zego.zegodocs.a

import android.graphics.Bitmap
import android.util.LruCache

/**
 * A least-recently-used String -> Bitmap cache whose bound is given in MiB (2^20 bytes). Bitmaps
 * are weighed in bytes, so small ones count too; maxSize() and size() report whole MiB.
 */
class c(maxSizeM: Int) {
    private val cache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(toBytes(maxSizeM)) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.allocationByteCount
        }
    }

    fun maxSize(): Int {
        return cache.maxSize() / BYTES_PER_M
    }

    fun size(): Int {
        return cache.size() / BYTES_PER_M
    }

    fun resize(maxSizeM: Int) {
        cache.resize(toBytes(maxSizeM))
    }

    fun trimToSize(maxSizeM: Int) {
        cache.trimToSize(toBytes(maxSizeM))
    }

    fun remove(key: String): Bitmap? {
        return cache.remove(key)
    }

    fun put(key: String, bitmap: Bitmap): Bitmap? {
        return cache.put(key, bitmap)
    }

    fun get(key: String): Bitmap? {
        return cache.get(key)
    }

    /**
     * Removes every bitmap whose key starts with keyPrefix.
     */
    fun a(keyPrefix: String) {
        for (key in cache.snapshot().keys) {
            if (key.startsWith(keyPrefix)) {
                cache.remove(key)
            }
        }
    }

    companion object a {
        private const val BYTES_PER_M = 1 shl 20

        private fun toBytes(sizeM: Int): Int {
            return sizeM * BYTES_PER_M
        }

        /**
         * The bitmap's size in MiB.
         */
        fun a(bitmap: Bitmap): Float {
            return bitmap.allocationByteCount.toFloat() / BYTES_PER_M
        }
    }
}
