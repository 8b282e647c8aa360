package com.quavetia.welfare.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.quavetia.welfare.R
import kotlinx.android.synthetic.main.activity_clip_image.*
import java.io.File

/**
 * Crops a square out of the picture in intent.data (a content or file Uri, or a plain path) and
 * returns RESULT_OK with the file:// Uri of the cropped JPEG.
 */
class ClipImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_clip_image)
        setTitleRes(R.string.clip_title)
        setOptionText(R.string.confirm)
        val bitmap = intent.data?.let { runCatching { decode(it) }.getOrNull() }
        // An unreadable picture closes the screen without a result.
        if (bitmap == null) {
            finish()
            return
        }
        clipViewLayout2.bitmap = bitmap
    }

    // Decodes the picture at no more than about 2048 pixels a side.
    private fun decode(uri: Uri): Bitmap? {
        val input = if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).inputStream() else contentResolver.openInputStream(uri)!!
        val bytes = input.use { it.readBytes() }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        options.inSampleSize = maxOf(1, maxOf(options.outWidth, options.outHeight) / 2048)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    override fun onOptionClick() {
        val file = File(cacheDir, "clip_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { clipViewLayout2.clip().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }
}
