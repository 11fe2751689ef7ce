package com.lorlavio.android.flat.crop

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The scanner's image work: opening the source image, cutting the page out of it along four
 * corners (a perspective warp onto a rectangle), enhancing it and saving it as a JPEG.
 */
internal object ScanImages {

    /** Longest edge of an opened image; larger images are subsampled while they are decoded. */
    private const val MAX_EDGE = 2048

    /**
     * Opens a file path or a file:/content: URL as an upright ARGB_8888 bitmap (the EXIF
     * orientation that cameras write is applied). Throws IOException when it cannot be read.
     */
    fun open(resolver: ContentResolver, url: String): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        stream(resolver, url).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("not an image: $url")
        }
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / sample > MAX_EDGE) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = stream(resolver, url).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("cannot decode $url")
        val orientation = try {
            stream(resolver, url).use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) {
            return bitmap
        }
        val rotation = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotation, true)
    }

    private fun stream(resolver: ContentResolver, url: String): InputStream {
        return if (url.startsWith("content:") || url.startsWith("file:")) {
            resolver.openInputStream(Uri.parse(url)) ?: throw IOException("cannot open $url")
        } else {
            FileInputStream(url)
        }
    }

    /**
     * Cuts out the quadrilateral [corners] (top-left, top-right, bottom-right, bottom-left as x,y
     * pairs in source pixels) and straightens it into a rectangle as wide and as tall as its longer
     * opposite edges.
     */
    fun warp(source: Bitmap, corners: FloatArray): Bitmap {
        val x0 = corners[0]; val y0 = corners[1]
        val x1 = corners[2]; val y1 = corners[3]
        val x2 = corners[4]; val y2 = corners[5]
        val x3 = corners[6]; val y3 = corners[7]
        val width = max(hypot(x1 - x0, y1 - y0), hypot(x2 - x3, y2 - y3)).roundToInt().coerceAtLeast(1)
        val height = max(hypot(x3 - x0, y3 - y0), hypot(x2 - x1, y2 - y1)).roundToInt().coerceAtLeast(1)

        // Projective map of the unit square onto the quadrilateral: (u, v) -> (x, y).
        val dx1 = x1 - x2; val dx2 = x3 - x2; val dx3 = x0 - x1 + x2 - x3
        val dy1 = y1 - y2; val dy2 = y3 - y2; val dy3 = y0 - y1 + y2 - y3
        val det = dx1 * dy2 - dx2 * dy1
        val g = if (det == 0f) 0f else (dx3 * dy2 - dx2 * dy3) / det
        val h = if (det == 0f) 0f else (dx1 * dy3 - dx3 * dy1) / det
        val a = x1 - x0 + g * x1; val b = x3 - x0 + h * x3; val c = x0
        val d = y1 - y0 + g * y1; val e = y3 - y0 + h * y3; val f = y0

        val sw = source.width
        val sh = source.height
        val src = IntArray(sw * sh)
        source.getPixels(src, 0, sw, 0, 0, sw, sh)
        val out = IntArray(width * height)
        for (j in 0 until height) {
            val v = (j + 0.5f) / height
            for (i in 0 until width) {
                val u = (i + 0.5f) / width
                val w = g * u + h * v + 1f
                val sx = (a * u + b * v + c) / w - 0.5f
                val sy = (d * u + e * v + f) / w - 0.5f
                out[j * width + i] = sample(src, sw, sh, sx, sy)
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Bilinear sample of an ARGB pixel array at (x, y), clamped to its edges. */
    private fun sample(src: IntArray, sw: Int, sh: Int, x: Float, y: Float): Int {
        val cx = x.coerceIn(0f, (sw - 1).toFloat())
        val cy = y.coerceIn(0f, (sh - 1).toFloat())
        val ix = floor(cx).toInt()
        val iy = floor(cy).toInt()
        val nx = (ix + 1).coerceAtMost(sw - 1)
        val ny = (iy + 1).coerceAtMost(sh - 1)
        val fx = cx - ix
        val fy = cy - iy
        val p00 = src[iy * sw + ix]; val p10 = src[iy * sw + nx]
        val p01 = src[ny * sw + ix]; val p11 = src[ny * sw + nx]
        fun channel(shift: Int): Int {
            val top = (p00 shr shift and 0xFF) * (1 - fx) + (p10 shr shift and 0xFF) * fx
            val bottom = (p01 shr shift and 0xFF) * (1 - fx) + (p11 shr shift and 0xFF) * fx
            return (top * (1 - fy) + bottom * fy).roundToInt().coerceIn(0, 255)
        }
        return Color.argb(channel(24), channel(16), channel(8), channel(0))
    }

    /**
     * A scanned-paper look: grayscale whose darkest 1% becomes black and brightest 1% white, the
     * rest stretched linearly in between.
     */
    fun enhance(page: Bitmap): Bitmap {
        val width = page.width
        val height = page.height
        val pixels = IntArray(width * height)
        page.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(pixels.size)
        val histogram = IntArray(256)
        for (k in pixels.indices) {
            val p = pixels[k]
            val l = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000
            gray[k] = l
            histogram[l]++
        }
        val clip = pixels.size / 100
        var low = 0
        var count = 0
        while (low < 255 && count + histogram[low] <= clip) {
            count += histogram[low]
            low++
        }
        var high = 255
        count = 0
        while (high > 0 && count + histogram[high] <= clip) {
            count += histogram[high]
            high--
        }
        if (high <= low) {
            high = (low + 1).coerceAtMost(255)
            low = high - 1
        }
        val range = (high - low).toFloat()
        for (k in gray.indices) {
            val l = ((gray[k] - low) * 255f / range).roundToInt().coerceIn(0, 255)
            pixels[k] = Color.rgb(l, l, l)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Writes the page as a JPEG into [dir] (made if missing) and returns the file. */
    fun save(page: Bitmap, dir: File): File {
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw IOException("cannot create $dir")
        }
        val file = File(dir, "scan_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use {
            if (!page.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                throw IOException("cannot encode $file")
            }
        }
        return file
    }
}
