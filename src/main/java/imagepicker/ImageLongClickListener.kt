/*
 * Forwards a long press on an image item to the adapter's imageLongClickListener and returns true
 * to consume the event.
 */
package imagepicker

import android.view.View
import model.Image

class ImageLongClickListener(val adapter: ImageAdapter, val image: Image) :
    View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        adapter.imageLongClickListener.onImageLongClick(image)
        return true
    }
}
