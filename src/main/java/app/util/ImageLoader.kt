/*
 * Thin wrappers over Glide. Each one builds a request for a URL, resource id or file, applies
 * RequestOptions where given, and loads the result into the ImageView. The request is tied to the
 * given context's lifecycle, except in loadImageByUrl, which ties it to the view itself.
 */
package app.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

object ImageLoader {
    fun loadImageWithOptions(context: Context, url: String?, options: RequestOptions, imageView: ImageView) {
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadResourceWithOptions(context: Context, resId: Int, options: RequestOptions, imageView: ImageView) {
        Glide.with(context).load(resId).apply(options).into(imageView)
    }

    fun loadImageByUrl(url: String, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }

    fun loadImageFile(context: Context, file: File, imageView: ImageView) {
        Glide.with(context).load(file).into(imageView)
    }

    fun loadImageFileWithOptions(context: Context, file: File, imageView: ImageView, options: RequestOptions) {
        Glide.with(context).load(file).apply(options).into(imageView)
    }
}
