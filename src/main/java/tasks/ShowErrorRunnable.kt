/*
 * Runnable that shows a short toast using the fragment's current context.
 */
package tasks

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The image data could not be decoded.
 */
class ShowErrorRunnable(private val fragment: Fragment) : Runnable {
    override fun run() {
        Toast.makeText(fragment.context, "图片解码失败", Toast.LENGTH_SHORT).show()
    }
}
