/*
 * Handles a tap on an ImageAdapter item. In single-select mode it only reports the image through
 * onSingleImageSelected; otherwise it toggles the image in selectedImages, matched by path,
 * redraws the affected rows with payloads and reports the whole list through onSelectionChanged.
 */
package imagepicker

import android.view.View
import model.Image
import util.ToastHelper

class ImageSelectListener(
    val adapter: ImageAdapter, val image: Image, val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val config = adapter.config
        val selector = adapter.imageSelectListener
        var selectedIndex = -1

        if (!config.isSingleSelectMode) {
            val selectedImages = adapter.selectedImages

            for (i in 0..<selectedImages.size) {
                if (selectedImages.get(i)!!.path == image.path) {
                    selectedIndex = i
                    break
                }
            }

            if (selectedIndex == -1) {
                // Not in the selection list.

                if (selectedImages.size >= config.maxSize) {
                    val limitMessage = config.messages!!.maxSizeMessage
                    ToastHelper.show(adapter.context, limitMessage!!)
                    return
                }
                selectedImages.add(image)
                adapter.notifyItemChanged(position, ImageAdapter.SelectedPayload())
            } else {
                selectedImages.removeAt(selectedIndex)
                adapter.notifyItemChanged(position, ImageAdapter.DeselectedPayload())

                // Fix the checker numbers
                val images = adapter.images

                // Removing an entry shifts the order of those after it, so each still-selected
                // image is found in adapter.images by path and its row redrawn; deselecting A from
                // [A, B, C] re-notifies B and C.
                val indexes: MutableList<Int> = ArrayList<Int>()
                for (img in selectedImages) {
                    for (i in 0..<images.size) {
                        if (images.get(i)!!.path == img!!.path) {
                            indexes.add(i)
                            break
                        }
                    }
                }

                for (index in indexes) {
                    adapter.notifyItemChanged(index, ImageAdapter.SelectedPayload())
                }
            }

            selector.onSelectionChanged(adapter.selectedImages)
        } else {
            selector.onSingleImageSelected(image)
        }
    }
}
