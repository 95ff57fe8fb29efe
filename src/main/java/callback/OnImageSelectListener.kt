/*
 * Callback for selection changes: the full current list, or one chosen image.
 */
package callback

import model.Image

interface OnImageSelectListener {
    fun onSelectionChanged(selectedImages: List<Image?>)

    fun onSingleImageSelected(image: Image)
}
