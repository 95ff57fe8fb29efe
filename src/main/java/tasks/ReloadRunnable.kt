/*
 * Runnable that reloads the given WebView's current page when run.
 */
package tasks

import android.webkit.WebView

class ReloadRunnable(private val webView: WebView) : Runnable {
    override fun run() {
        webView.reload()
    }
}
