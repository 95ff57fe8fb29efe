/*
 * Static helper that loads an image path into an ImageView with Glide, tied to the view's
 * lifecycle.
 */
package util

import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageHelper {
    companion object {
        fun loadImage(imageView: ImageView, path: String) {
            Glide.with(imageView).load(path).into(imageView)
        }
    }
}
