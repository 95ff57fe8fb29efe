/*
 * Passes the URL of a WebView download to the fragment's showBase64Image, ignoring user agent,
 * disposition, MIME type and length.
 */
package app.ui

import android.webkit.DownloadListener
import com.gallabex.muban.page1.TouxiangFragment

class DownloadStartListener(private val fragment:TouxiangFragment):DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        fragment.showBase64Image(url)
    }
}
