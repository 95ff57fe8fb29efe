/*
 * Callback handed the Image that received a long press.
 */
package callback

import model.Image

interface OnImageLongClickListener {
    fun onImageLongClick(image: Image)
}
