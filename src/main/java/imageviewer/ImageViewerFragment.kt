/*
 * Shows one image with Glide and offers a save button. The URL comes from the "image_url"
 * argument. A missing argument becomes an empty string, which both the loader and the save
 * listener receive.
 */
package imageviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.ui.DispatchClickListener
import com.bumptech.glide.Glide
import com.gallabex.bianlao.R

/**
 * Shows the image named by "image_url" and saves it on request.
 */
class ImageViewerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_image_viewer, container, false)
        val imageUrl = arguments?.getString("image_url") ?: ""
        Glide.with(this).load(imageUrl).into(view.findViewById<ImageView>(R.id.preview_image))
        view.findViewById<Button>(R.id.save_button).setOnClickListener(DispatchClickListener(1, this, imageUrl))
        return view
    }
}
