/*
 * Lists ImageFolder entries in a RecyclerView, one row per folder showing its first image as
 * thumbnail, its name and its image count. Rows are inflated with the inflater from
 * PickerBaseAdapter, and each row's click is handed to a DispatchClickListener built with this
 * adapter and the folder.
 */
package imagepicker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.DispatchClickListener
import callback.OnFolderClickListener
import com.gallabex.bianlao.R
import model.ImageFolder
import util.ImageHelper

/**
 * A [RecyclerView.Adapter] that displays the image folders held in [folders]
 */
class FolderAdapter
/**
 * Constructor with required params
 *
 * @param activity
 */
    (activity: FragmentActivity, val listener: OnFolderClickListener) :
    PickerBaseAdapter<FolderAdapter.FolderViewHolder>(activity) {
    // Filled from outside; getItemCount reads its size directly, so after changing it the caller
    // has to notify the adapter for rows to update.
    val folders = ArrayList<ImageFolder?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        return FolderViewHolder(this.inflater.inflate(R.layout.imagepicker_item_folder, parent, false))
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folder = this.folders.get(position)
        val photoCount = folder!!.images.size
        // Each folder must be non-null and hold at least one image with a non-null entry at index
        // 0, or binding throws.
        val thumbnailPath = folder.images.get(0)!!.path

        ImageHelper.loadImage(holder.thumbnail, thumbnailPath)

        holder.folderName.text = folder.name
        holder.photoCount.text = photoCount.toString()

        holder.itemView.setOnClickListener(DispatchClickListener(2, this, folder))
    }

    override fun getItemCount(): Int {
        return this.folders.size
    }

    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById<ImageView>(R.id.image_folder_thumbnail)
        val folderName: TextView = itemView.findViewById<TextView>(R.id.text_folder_name)
        val photoCount: TextView = itemView.findViewById<TextView>(R.id.text_photo_count)
    }
}
