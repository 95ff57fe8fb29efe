/*
 * Glide request listener that logs load failures and hands ready drawables to the given
 * ShapeableImageView.
 */
package imageloader

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView

/**
 * Puts the loaded image into the view.
 */
class ImageLoadListener(private val imageView: ShapeableImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        Log.e("ImageLoad", "加载失败", e)
        // Returning false leaves the rest of the failure handling, such as an error placeholder,
        // to Glide.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        imageView.setImageDrawable(resource)
        // Returning false also lets Glide deliver the drawable to its own target.
        return false
    }
}
