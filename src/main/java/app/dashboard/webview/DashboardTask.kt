/*
 * Runnable that defers fragment work, for example to the UI thread as ImageJsBridge does, carrying
 * a kind code and a string payload.
 */
package app.dashboard.webview

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.gallabex.bianlao.page2.DashboardFragment
import imageviewer.ImageViewerFragment

class DashboardTask(val kind: Int, val fragment: Fragment, val payload: String) : Runnable {
  override fun run() {
    // Kind 0 treats the payload as an image URL for the DashboardFragment preview, and any other
    // kind shows it as a short toast. Each cast throws if the fragment type does not match.
    when (kind) {
      0 -> openImagePreview(fragment as DashboardFragment, payload)
      else -> showToast(fragment as ImageViewerFragment, payload)
    }
  }

  private fun openImagePreview(dashboardFragment: DashboardFragment, payload: String) {
    dashboardFragment.openImagePreview(payload)
  }

  private fun showToast(imageViewerFragment: ImageViewerFragment, payload: String) {
    val context = imageViewerFragment.requireContext()
    Toast.makeText(context, payload, Toast.LENGTH_SHORT).show()
  }
}
