package com.lorlavio.android.flat.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * Shows an image fitted into the view (inside its padding) with a quadrilateral over it whose four
 * corners the user drags. The corners start on the corners of the image.
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var bitmap: Bitmap? = null
        private set

    /** Top-left, top-right, bottom-right, bottom-left as x,y pairs, in pixels of the bitmap. */
    val corners = FloatArray(8)

    private val density = resources.displayMetrics.density
    private val handleRadius = 10 * density
    private val touchRadius = 32 * density
    private var dragging = -1

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x21, 0x96, 0xF3)
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val handleRingPaint = Paint(linePaint)
    private val path = Path()
    private val imageRect = RectF()

    fun setImage(image: Bitmap) {
        bitmap = image
        val w = image.width.toFloat()
        val h = image.height.toFloat()
        floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h).copyInto(corners)
        invalidate()
    }

    /** Where the bitmap is drawn, in view pixels; false when there is nothing to draw. */
    private fun layoutImage(): Boolean {
        val image = bitmap ?: return false
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        val availableHeight = (height - paddingTop - paddingBottom).toFloat()
        if (availableWidth <= 0 || availableHeight <= 0) return false
        val scale = min(availableWidth / image.width, availableHeight / image.height)
        val left = paddingLeft + (availableWidth - image.width * scale) / 2
        val top = paddingTop + (availableHeight - image.height * scale) / 2
        imageRect.set(left, top, left + image.width * scale, top + image.height * scale)
        return true
    }

    private fun scale(): Float = imageRect.width() / bitmap!!.width

    private fun viewX(index: Int) = imageRect.left + corners[index * 2] * scale()

    private fun viewY(index: Int) = imageRect.top + corners[index * 2 + 1] * scale()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!layoutImage()) return
        canvas.drawBitmap(bitmap!!, null, imageRect, bitmapPaint)
        path.reset()
        path.moveTo(viewX(0), viewY(0))
        for (i in 1..3) path.lineTo(viewX(i), viewY(i))
        path.close()
        canvas.drawPath(path, linePaint)
        for (i in 0..3) {
            canvas.drawCircle(viewX(i), viewY(i), handleRadius, handlePaint)
            canvas.drawCircle(viewX(i), viewY(i), handleRadius, handleRingPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!layoutImage()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = -1
                var nearest = touchRadius
                for (i in 0..3) {
                    val distance = hypot(event.x - viewX(i), event.y - viewY(i))
                    if (distance <= nearest) {
                        nearest = distance
                        dragging = i
                    }
                }
                return dragging >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging < 0) return false
                val image = bitmap!!
                corners[dragging * 2] = ((event.x - imageRect.left) / scale()).coerceIn(0f, image.width.toFloat())
                corners[dragging * 2 + 1] = ((event.y - imageRect.top) / scale()).coerceIn(0f, image.height.toFloat())
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging >= 0
                dragging = -1
                return wasDragging
            }
        }
        return dragging >= 0
    }
}
