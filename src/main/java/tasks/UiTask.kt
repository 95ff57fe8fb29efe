/*
 * Changes PigaiFragment's views and shows a toast directly, so it has to run on the main thread.
 */
package tasks

import android.view.View
import android.widget.Toast
import com.gallabex.muban.page1.PigaiFragment

/**
 * Tells the user that there is no image to judge and stops the waiting views.
 */
class UiTask(private val fragment: PigaiFragment) : Runnable {
    override fun run() {
        Toast.makeText(fragment.context, "图片地址为空，无法判断年龄", Toast.LENGTH_LONG).show()
        fragment.loadingIndicator.visibility = View.GONE
        fragment.loadingText.visibility = View.GONE
    }
}
