/*
 * RecyclerView adapter for the picker grid. images holds the rows and selectedImages holds the
 * picks in order, and each bound row shows its 1-based place in the selection. Full binds load the
 * thumbnail with Glide and attach click and long-click listeners bound to this adapter, the image,
 * and its position. Payload binds only refresh the number.
 */
package imagepicker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import callback.OnImageLongClickListener
import callback.OnImageSelectListener
import com.gallabex.bianlao.R
import model.Config
import model.Image
import util.ImageHelper

/**
 * Shows the images; a selected image carries its number in the selection.
 */
class ImageAdapter(
    activity: FragmentActivity,
    val config: Config,
    val imageSelectListener: OnImageSelectListener,
    val imageLongClickListener: OnImageLongClickListener
) : PickerBaseAdapter<ImageAdapter.ImageViewHolder>(activity) {
    /**
     * Entries at bound positions must be non-null, because binding dereferences them with !!.
     */
    val images = ArrayList<Image?>()
    /**
     * Order matters: an image's index in this list, plus one, is the number its row shows.
     */
    val selectedImages = ArrayList<Image?>()

    class SelectedPayload
    class DeselectedPayload

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.imagepicker_item_image, parent, false))
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images[position]!!
        ImageHelper.loadImage(holder.image, image.path)
        showNumber(holder, image)
        holder.itemView.setOnClickListener(ImageSelectListener(this, image, position))
        holder.itemView.setOnLongClickListener(ImageLongClickListener(this, image))
    }

    /**
     * The payload's type is not inspected; any non-empty payload list takes the number-only path.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            showNumber(holder, images[position]!!)
        }
    }

    // 选中的图片显示其序号
    private fun showNumber(holder: ImageViewHolder, image: Image) {
        // Matched by path rather than identity, so an equal copy of a selected image also shows
        // the number. For example, with selected [a, b], b shows 2.
        val index = selectedImages.indexOfFirst { it!!.path == image.path }
        holder.number.visibility = if (index == -1) View.GONE else View.VISIBLE
        // Set even when hidden. For index -1 it reads 0, but the view is gone.
        holder.number.text = (index + 1).toString()
    }

    override fun getItemCount(): Int = images.size

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_thumbnail)
        val number: TextView = itemView.findViewById(R.id.text_selected_number)
    }
}
