/*
 * Runnable that shows a short toast, in the fragment's current context, for an image it cannot
 * save.
 */
package tasks

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The image is not a base64 data URL, so it cannot be saved here.
 */
class ShowFallbackRunnable(private val fragment: Fragment) : Runnable {
    override fun run() {
        Toast.makeText(fragment.context, "无法保存此图片，请长按 base64 图片", Toast.LENGTH_SHORT).show()
    }
}
