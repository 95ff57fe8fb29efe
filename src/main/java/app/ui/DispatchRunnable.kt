package app.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.gallabex.muban.page1.PigaiFragment
import imageloader.ImageLoadListener

// One runnable serving several UI tasks, selected by type
class DispatchRunnable(private  val type:Int,private val thisRef:Any,private val item:Any): Runnable {
    override fun run() {
        // Type 0 reports a JSON parse failure, type 2 a failed request; any other type preloads an
        // image for a ShapeableImageView.
        when(type){
            0, 2->{
                val thisRef = thisRef as PigaiFragment
                val item = item as Exception
                val title = if (type == 0) "解析响应失败" else "网络请求失败"

                // Also hides the loading views so the spinner does not stay up after the error.
                Toast.makeText(thisRef.context, "$title: ${item.message}", Toast.LENGTH_LONG).show()
                thisRef.loadingIndicator.visibility = View.GONE
                thisRef.loadingText.visibility = View.GONE
            }
            else->{
                // thisRef must be a ShapeableImageView and item a Uri, or the casts throw.
                val thisRef = thisRef as ShapeableImageView
                val item = item as Uri

                // The listener puts the loaded image into the view
                Glide.with(thisRef.context)
                    .load(item)
                    .listener(ImageLoadListener(thisRef))
                    .preload()
            }
        }
    }
}
