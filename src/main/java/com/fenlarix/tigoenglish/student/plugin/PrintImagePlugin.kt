/*
 * Flutter plugin that prints one image. printImage decodes the file, then hands PrintManager an
 * adapter that keeps the bitmap. The print system calls onLayout and then onWrite: onLayout stores
 * the chosen attributes, and onWrite reads their media size for the page. onWrite draws the bitmap
 * scaled to fit and centred on one PdfDocument page, then writes that PDF to the destination.
 */
package com.fenlarix.tigoenglish.student.plugin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Channel `print_image_plugin`: `printImage {path, jobName?}` prints the image file at path through
 * Android's print framework, as a one-page PDF with the image fitted to the page. It answers whether
 * the print job was started.
 */
class PrintImagePlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only while attached to an engine.
     */
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "printImage" -> printImage(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * Any other method name answers notImplemented.
     */
    private fun printImage(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        // decodeFile gives null for a missing or undecodable file, so that case and a missing path
        // all answer invalid_image.
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        if (bitmap == null) {
            result.error("invalid_image", "Cannot read an image from path", path)
            return
        }
        // Without jobName, the image's file name, such as "photo.png", names the job.
        val jobName = call.argument<String>("jobName") ?: File(path).name
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Null attributes leave the print settings to the print system. The answer is true when
        // print returned a job.
        val job = printManager.print(jobName, ImageDocumentAdapter(jobName, bitmap), null)
        result.success(job != null)
    }

    /** Lays the image out as one page and writes it as a PDF. */
    private class ImageDocumentAdapter(
        private val documentName: String,
        private val bitmap: Bitmap
    ) : PrintDocumentAdapter() {
        /**
         * Written by onLayout and read by onWrite; while null, the page takes the bitmap's pixel
         * size.
         */
        private var attributes: PrintAttributes? = null

        override fun onLayout(
            oldAttributes: PrintAttributes?,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback,
            extras: Bundle?
        ) {
            // A cancelled layout reports cancellation and keeps the previous attributes.
            if (cancellationSignal?.isCanceled == true) {
                callback.onLayoutCancelled()
                return
            }
            attributes = newAttributes
            val info = PrintDocumentInfo.Builder(documentName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build()
            // changed is true on the first layout, where the old attributes are null, and whenever
            // the settings differ.
            callback.onLayoutFinished(info, newAttributes != oldAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>?,
            destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback
        ) {
            if (cancellationSignal?.isCanceled == true) {
                callback.onWriteCancelled()
                return
            }
            // Page size in PostScript points (1/72 inch); media sizes are in mils (1/1000 inch).
            val mediaSize = attributes?.mediaSize
            // Integer division truncates: A4 is 8268 by 11693 mils, which gives 8268 * 72 / 1000 =
            // 595 and 841 points.
            val pageWidth = mediaSize?.let { it.widthMils * 72 / 1000 } ?: bitmap.width
            val pageHeight = mediaSize?.let { it.heightMils * 72 / 1000 } ?: bitmap.height

            val document = PdfDocument()
            try {
                val page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create())
                // The smaller ratio makes the whole image fit. A 1000 x 2000 bitmap on 595 x 841
                // gives min(0.595, 0.4205) = 0.4205, so the image is about 420.5 x 841.
                val scale = minOf(pageWidth.toFloat() / bitmap.width, pageHeight.toFloat() / bitmap.height)
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                // Centres the scaled image on the page: for the example above, (595 - 420.5) / 2 =
                // 87.25 to the right, with no vertical shift.
                matrix.postTranslate((pageWidth - bitmap.width * scale) / 2f, (pageHeight - bitmap.height * scale) / 2f)
                page.canvas.drawBitmap(bitmap, matrix, null)
                document.finishPage(page)
                // use closes the stream once writeTo has returned.
                FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                // Reports all pages written, which here is the single page.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: IOException) {
                // A failed write passes the IOException's message to the print system.
                callback.onWriteFailed(e.message)
            } finally {
                // Runs on success and failure alike, releasing the document.
                document.close()
            }
        }
    }

    companion object {
        private const val CHANNEL = "print_image_plugin"
    }
}
