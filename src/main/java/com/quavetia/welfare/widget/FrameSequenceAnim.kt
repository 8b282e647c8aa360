/*
 * Plays a numbered PNG frame sequence from an assets directory inside a custom view. startAnim
 * launches a background coroutine that runs consumeBitmaps, which blocks on a producer channel.
 * produceBitmap decodes the frames in order, sends each one and waits frameDelay ms before the
 * next, repeating while looping and running. Each received frame is handed to the main dispatcher,
 * stored in bitmapRef and repainted through postInvalidate and onDraw. stopAnim clears running so
 * the producer ends at its next frame, and release also sets stopped, which turns later startAnim
 * calls into no-ops.
 */
package com.quavetia.welfare.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import app.common.StyleableIds
import java.io.File
import java.io.InputStream
import java.lang.ref.SoftReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce

class FrameSequenceAnim @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : View(context, attrs) {


    /**
     * Set only by release; once true, startAnim returns without starting anything.
     */
    private var stopped = false
    private var bitmapRef: SoftReference<Bitmap?>? = null
    private var channel: ReceiveChannel<SoftReference<Bitmap?>?>? = null
    private var job: Job? = null

    /**
     * The dispatcher each frame handoff runs on, so bitmapRef is written and invalidation is
     * requested from the UI thread.
     */
    private var coroutineContext: CoroutineContext = Dispatchers.Main

    private var running = true
    private var looping = true
    private var scale = 1.0f
    /**
     * Milliseconds between frames; the default of 40 gives about 25 frames per second.
     */
    private var frameDelay = 40
    private var assetDir: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val ta = context?.obtainStyledAttributes(attrs, StyleableIds.FrameSequenceAnim)
        // index 0: asset directory, index 1: frame delay in ms
        assetDir = ta?.getNonResourceString(0)
        frameDelay = ta?.getInteger(1, 40) ?: 40
        ta?.recycle()
        // Computed once at construction, so later display changes do not affect frame size.
        scale = getScale()
    }

    /**
     * Width relative to a 1080-pixel-wide reference, never above 1. For example, a 720-pixel-wide
     * screen gives 0.667, a 1440-pixel-wide screen is capped at 1, and a zero width also falls
     * back to 1.
     */
    private fun getScale(): Float {
        val dm = resources.displayMetrics
        var scale = dm.widthPixels / 1080f
        if (scale > 1) {
            scale = 1f
        } else if (scale == 0f

        ) {
            scale = 1f
        }
        return scale
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            val bitmap = bitmapRef?.get() ?: return
            if (!bitmap.isRecycled) {
                Log.d("Bitmap", "bitmap++++++++++++++")
                canvas?.drawBitmap(bitmap, 0f, 0f, paint)
                if (!bitmap.isRecycled) bitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
        stopAnim()
        stopped = true
        bitmapRef?.get()?.let { if (!it.isRecycled) it.recycle() }
    }

    fun startAnim() {
        if (stopped) return
        running = true
        job = GlobalScope.launch {
            consumeBitmaps()
        }
    }

    fun stopAnim() {
        running = false
        // Cancelling the job also ends the blocking consume loop inside consumeBitmaps.
        job?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    private fun CoroutineScope.produceBitmap() = produce<SoftReference<Bitmap?>?> {
        // The number of entries in the directory sets the frame count. Names are then generated as
        // img_0.png up to img_(count-1).png rather than taken from the listing.
        val files = context.assets.list(assetDir)
        val frameNames = (0 until files!!.size).map {
            "img_$it.png"
        }.toList()
        do {
            frameNames.forEach {
                // Checked before every frame, so stopAnim takes effect within one frame delay.
                if (!running) {
                    return@produce
                }
                val reference = loadBitmap("$assetDir${File.separator}$it")
                Log.d("Bitmap", "bitmap:$it")
                send(reference)
                delay(frameDelay.toLong())
            }
        } while (looping&&running)

    }

    fun consumeBitmaps(){
        runBlocking {
            channel = produceBitmap()
            // Null references from failed loads reach the UI block and are skipped there.
            channel?.consumeEach { reference ->
                launch(this@FrameSequenceAnim.coroutineContext) {
                    Log.d("Bitmap", "ui+++++++++++++++")
                    reference?.get()?.also {
                        if (!it.isRecycled) {
                            bitmapRef = reference
                            postInvalidate()
                        }
                    }
                }
            }
        }

    }

    private fun loadBitmap(name: String): SoftReference<Bitmap?>? {
        var softReference: SoftReference<Bitmap?>? = null
        var input: InputStream? = null
        try {
            input = context.assets.open(name)

            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_4444
            options.inScaled = true
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT
            val bitmap = BitmapFactory.decodeStream(input, null, options)
            // Only downscales. For example, a 1080x1920 frame at scale 0.667 becomes 720x1280, and
            // the full-size decode is recycled right away.
            softReference = if (scale < 1) {
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap!!,
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(),
                    true
                )
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                SoftReference(scaledBitmap)
            } else {
                SoftReference(bitmap)
            }
            return softReference
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                if (input != null) {
                    input.close()
                    input = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Reached when opening or decoding throws; the caller receives null for that frame.
        return null
    }

}
