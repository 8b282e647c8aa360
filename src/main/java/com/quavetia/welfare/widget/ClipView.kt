package com.quavetia.welfare.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Shows a picture behind a square frame; the picture is dragged and pinched into place, always
 * covering the frame, and clip() cuts out what the frame holds.
 */
class ClipView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            scale = 0f
            invalidate()
        }
    // Screen pixels per picture pixel; 0 until the picture is first fitted to the frame.
    private var scale = 0f
    private var dx = 0f
    private var dy = 0f
    private var lastX = 0f
    private var lastY = 0f
    private val frame = RectF()
    private val shade = Paint().apply { color = 0x99000000.toInt() }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val b = bitmap ?: return true
            val s = maxOf(scale * detector.scaleFactor, frame.width() / minOf(b.width, b.height))
            dx = detector.focusX - (detector.focusX - dx) * s / scale
            dy = detector.focusY - (detector.focusY - dy) * s / scale
            scale = s
            invalidate()
            return true
        }
    })

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val side = minOf(w, h) * 0.8f
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        scale = 0f
    }

    // Centres the picture at the smallest scale that covers the frame at first; later keeps it covered.
    private fun fit(b: Bitmap) {
        if (scale == 0f) {
            scale = frame.width() / minOf(b.width, b.height)
            dx = frame.centerX() - b.width * scale / 2
            dy = frame.centerY() - b.height * scale / 2
        }
        dx = dx.coerceIn(frame.right - b.width * scale, frame.left)
        dy = dy.coerceIn(frame.bottom - b.height * scale, frame.top)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap ?: return true
        fit(b)
        scaler.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && !scaler.isInProgress) {
                dx += event.x - lastX
                dy += event.y - lastY
                fit(b)
                invalidate()
            }
            // The finger that stays goes on dragging from where it is.
            MotionEvent.ACTION_POINTER_UP -> {
                val stays = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(stays)
                lastY = event.getY(stays)
                return true
            }
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        fit(b)
        canvas.save()
        canvas.translate(dx, dy)
        canvas.scale(scale, scale)
        canvas.drawBitmap(b, 0f, 0f, null)
        canvas.restore()
        val w = width.toFloat()
        canvas.drawRect(0f, 0f, w, frame.top, shade)
        canvas.drawRect(0f, frame.bottom, w, height.toFloat(), shade)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shade)
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shade)
        canvas.drawRect(frame, border)
    }

    /** The part of the picture inside the frame, at the picture's own resolution. */
    fun clip(): Bitmap {
        val b = bitmap!!
        fit(b)
        val side = minOf((frame.width() / scale).toInt(), b.width, b.height)
        val x = ((frame.left - dx) / scale).toInt().coerceIn(0, b.width - side)
        val y = ((frame.top - dy) / scale).toInt().coerceIn(0, b.height - side)
        return Bitmap.createBitmap(b, x, y, side, side)
    }
}
