/*
 * Robolectric tests that launch the app, open its avatar and mask pages and drive their WebViews
 * through Robolectric shadows. Client, listener and bridge callbacks are called by hand rather
 * than by a rendered page. The tests check only visible effects: the loaded URL, the last
 * evaluated JavaScript, toasts, dialogs, content-resolver inserts, answers given to file-chooser
 * callbacks and the navigation destination. Every check on work the pages post comes after idle or
 * idleFor.
 */
package com.gallabex.muban

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R
import com.gallabex.bianlao.chooserParams
import com.gallabex.bianlao.idle
import com.gallabex.bianlao.idleFor
import com.gallabex.bianlao.launchApp
import com.gallabex.bianlao.nav
import com.gallabex.bianlao.open
import com.gallabex.bianlao.page
import com.gallabex.muban.page1.TouxiangFragment
import com.gallabex.muban.page1.UrlInterceptClient
import com.gallabex.muban.page2.ZhezhaoFragment
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * Long-press target whose PNG payload the save test expects to decode and insert as a real
     * image.
     */
    private val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGD4DwABBAEAcCBlCwAAAABJRU5ErkJggg=="

    /**
     * Opens the avatar destination and returns it with its WebView; the cast throws
     * ClassCastException if that destination ever holds another fragment type.
     */
    private fun MainActivity.avatar(): Pair<TouxiangFragment, WebView> {
        val page = open(R.id.touxiangFragment) as TouxiangFragment
        return page to page.requireView().findViewById(R.id.touxiang_webview)
    }

    @Test
    fun avatarPageReloadsHidesTheMaskAndSavesALongPressedImage() {
        val activity = launchApp()
        val (page, webView) = activity.avatar()
        val web = shadowOf(webView)
        assertFalse(activity.bottomBarVisible)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(web.webViewClient is UrlInterceptClient)
        // Casting null selects the WebResourceRequest overload rather than the String one; even
        // with no request the client must answer true, so the WebView never follows a link itself.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, null as android.webkit.WebResourceRequest?))
        assertEquals("https://photo-demo.example/", web.lastLoadedUrl)
        val mask = page.requireView().findViewById<View>(R.id.mask)
        // Five seconds of scheduled work must give exactly five reloads and a hidden mask, so
        // changing the reload timing or count breaks both checks.
        idleFor(5000)
        assertEquals(5, web.reloadInvocations)
        assertEquals(View.GONE, mask.visibility)

        // The long-press handler reads this hit-test result, so marking the png data URL as an
        // image sends it down the save path.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, png))
        val longClick = shadowOf(webView as View).onLongClickListener
        assertTrue(longClick.onLongClick(webView))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.saveImageButton).performClick()
        idle()
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or several inserts, and the stored mime type must match the data
        // URL's own image/png header.
        assertEquals("image/png", shadowOf(activity.contentResolver).insertStatements.single().contentValues.getAsString("mime_type"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // 其他长按不处理
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://a.example"))
        assertFalse(longClick.onLongClick(webView))
    }

    @Test
    fun showBase64ImageTellsBadDataAndNonDataUrls() {
        val activity = launchApp()
        val (page, webView) = activity.avatar()
        // A one-character payload cannot be valid base64, so decoding must fail and show the error
        // toast instead of inserting anything.
        page.showBase64Image("data:image/png;base64,A")
        idle()
        assertEquals("图片解码失败", ShadowToast.getTextOfLatestToast())
        // Downloads of ordinary URLs are refused with advice to long-press; the last check proves
        // neither call wrote to the content resolver.
        shadowOf(webView).downloadListener.onDownloadStart("https://a.example/p.png", null, null, "image/png", 1)
        idle()
        assertEquals("无法保存此图片，请长按 base64 图片", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun avatarChooserAnswersAPendingCallbackBeforeReplacingIt() {
        val activity = launchApp()
        val (_, webView) = activity.avatar()
        val answers = mutableListOf<Array<Uri?>?>()
        val chrome = shadowOf(webView).webChromeClient
        val params = chooserParams()
        // Opening a second chooser while the first is pending must first answer the old callback
        // with null, so the earlier request is not left waiting.
        chrome.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params)
        chrome.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params)
        assertEquals(1, answers.size)
        assertNull(answers[0])
        val picked = Uri.parse("content://com.gallabex.test/photos/1")
        // Drops the first call's chooser intent, so the next one read belongs to the second, still
        // pending, callback.
        shadowOf(activity).nextStartedActivityForResult
        val second = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), answers[1])
        chrome.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params)
        // A cancelled pick must answer with an empty array, not null, and each callback is
        // answered exactly once, giving three answers.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, answers[2]!!.size)
        assertEquals(3, answers.size)
    }

    @Test
    fun maskPageSetsTheImageSubmitsAndOpensTheResult() {
        val activity = launchApp()
        val page = activity.open(R.id.zhezhaoFragment, Bundle().apply { putString("imageUrl", "https://img.example/a\"b.png") }) as ZhezhaoFragment
        val web = shadowOf(page.webView)
        assertFalse(activity.bottomBarVisible)
        assertEquals("https://tools.example/image-repair/index.html", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(page.webView, web.lastLoadedUrl)
        // Worked example: the URL is wrapped in double quotes, with each slash written as
        // backslash-slash and the inner quote as backslash-quote, so it stays one JavaScript
        // string literal.
        assertEquals("javascript:setImageSource(\"https:\\/\\/img.example\\/a\\\"b.png\")", web.lastEvaluatedJavascript)
        page.wanchenganniu.performClick()
        assertEquals("javascript:uploadImg()", web.lastEvaluatedJavascript)

        // WebView 在自己的线程上调用桥
        thread { (web.getJavascriptInterface("AndroidInterface") as ZhezhaoFragment.UrlBridge).receiveResultUrl("https://img.example/r.png") }.join()
        idle()
        assertEquals(R.id.shangseFragment, activity.nav.currentDestination!!.id)
        assertEquals("", activity.page.requireArguments().getString("old"))
        assertEquals("https://img.example/r.png", activity.page.requireArguments().getString("new"))

        // Opened with no imageUrl argument, the page still calls setImageSource, passing an empty
        // string.
        val bare = activity.open(R.id.zhezhaoFragment) as ZhezhaoFragment
        shadowOf(bare.webView).webViewClient.onPageFinished(bare.webView, "")
        assertEquals("javascript:setImageSource(\"\")", shadowOf(bare.webView).lastEvaluatedJavascript)
    }
}
