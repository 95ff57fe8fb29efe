/*
 * Encodes the bitmap as PNG, saves it through SaveImageAction.saveToPictures, and shows the
 * outcome in a toast.
 */
package imaging

import android.graphics.Bitmap
import android.widget.Toast
import androidx.fragment.app.Fragment
import imageviewer.SaveImageAction
import java.io.ByteArrayOutputStream

/**
 * Saves the decoded bitmap into the device's pictures and tells the outcome; a null bitmap (bytes
 * that are no image) is told as a failure.
 */
class ShowBitmapRunnable(private val fragment: Fragment, private val bitmap: Bitmap?) : Runnable {
    override fun run() {
        // A detached fragment ends the run with no toast.
        val context = fragment.context ?: return
        val message = try {
            // A null bitmap fails the !! and is caught. PNG is lossless, so the quality of 100 is
            // ignored.
            val png = ByteArrayOutputStream().also { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            SaveImageAction.saveToPictures(context, png.toByteArray(), "image/png")
            "图片已保存到相册"
        } catch (e: Exception) {
            "图片保存失败"
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
