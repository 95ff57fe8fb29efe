package tasks

import android.webkit.WebView

class ReloadRunnable(private val webView: WebView, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() {
        webView.reload()
    }
}
