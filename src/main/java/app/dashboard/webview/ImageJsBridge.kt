/*
 * JavaScript bridge; page calls arrive off the UI thread and are reposted there, and they are
 * dropped if the fragment has no activity.
 */
package app.dashboard.webview

import android.webkit.JavascriptInterface
import com.gallabex.bianlao.page2.DashboardFragment

class ImageJsBridge(val fragment: DashboardFragment) {
  @JavascriptInterface
  fun onImageProcessed(imageUrl: String) {
    fragment.activity?.runOnUiThread(DashboardTask(0, fragment, imageUrl))
  }
}
