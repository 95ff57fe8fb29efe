/*
 * Tests the dashboard page, which shows a remote tool page in a WebView. It covers what the page
 * loads and which script interface it adds, and how image links and the script bridge open the
 * image preview. It also checks that the page's file input gets exactly one answer through an
 * activity result, and that the preview saves a downloaded image into the shared pictures
 * collection. Web callbacks are called directly on the shadow's client objects instead of through
 * a real page load; request builds a minimal main-frame GET with a user gesture for
 * shouldOverrideUrlLoading.
 */
package com.gallabex.bianlao

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.widget.Button
import app.dashboard.webview.ImageJsBridge
import com.gallabex.bianlao.page2.DashboardFragment
import imageviewer.ImageViewerFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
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

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun dashboardLoadsTheToolPageAndHooksIt() {
        val activity = launchApp()
        val fragment = activity.page as DashboardFragment
        val web = shadowOf(fragment.webView)
        // A nocache query is appended to each load; only the prefix is checked because its value
        // varies.
        assertTrue(web.lastLoadedUrl.startsWith("https://tool.browser.qq.com/face_age_transformation.html?nocache="))
        assertTrue(fragment.webView.settings.javaScriptEnabled)
        // A loading dialog is shown while the page loads and is dismissed within one second of
        // looper time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idleFor(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // 首次加载的脚本就要能找到接口
        assertTrue(web.getJavascriptInterface("JavaScriptInterface") is ImageJsBridge)
        // An https address on the tool host keeps the interface, injects the image detection
        // script and starts the two jobs checked below.
        web.webViewClient.onPageFinished(fragment.webView, "https://tool.browser.qq.com/x?y=1")
        assertTrue(web.getJavascriptInterface("JavaScriptInterface") is ImageJsBridge)
        assertTrue(web.lastEvaluatedJavascript.contains("setupImageDetection"))
        assertTrue(fragment.pageJob!!.isActive && fragment.imageJob!!.isActive)
        idle()
        // The consent-button script is evaluated in a later posted step, so it becomes the last
        // evaluated script only after the looper runs.
        assertTrue(web.lastEvaluatedJavascript.contains("qbtool-compliance-confirm-btn"))

        // http 的同名主机不算工具页
        web.webViewClient.onPageFinished(fragment.webView, "http://tool.browser.qq.com/")
        // Over plain http the same host is not treated as the tool page, so the interface is
        // removed.
        assertNull(web.getJavascriptInterface("JavaScriptInterface"))

        // The job is read before navigating, so the assertion checks the instance that was running
        // when the page was left.
        val imageJob = fragment.imageJob!!
        activity.open(R.id.homeFragment)
        assertTrue(imageJob.isCancelled)
    }

    @Test
    fun imageLinksAndTheBridgeOpenThePreview() {
        val activity = launchApp()
        val fragment = activity.page as DashboardFragment
        val client = shadowOf(fragment.webView).webViewClient
        // Only addresses with an image extension are intercepted: an html page loads normally, and
        // so does an image over ftp.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, request("https://a.example/page.html")))
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, request("ftp://a.example/p.png")))
        // lowercase turns JPG into jpg before the query is added, and a query after the extension
        // still counts as an image link.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, request("https://a.example/p.JPG".lowercase() + "?w=1")))
        idle()
        // The intercepted address is passed unchanged as the preview's image_url argument.
        assertEquals("https://a.example/p.jpg?w=1", (activity.page as ImageViewerFragment).requireArguments().getString("image_url"))

        activity.onBackPressed()
        idle()
        val dashboard = activity.page as DashboardFragment
        // A bridge built on the dashboard opens the preview the same way a script call would.
        ImageJsBridge(dashboard).onImageProcessed("https://a.example/processed_image.png")
        idle()
        assertEquals("https://a.example/processed_image.png", (activity.page as ImageViewerFragment).requireArguments().getString("image_url"))
    }

    @Test
    fun fileChooserAnswersThePageOnce() {
        val activity = launchApp()
        val fragment = activity.page as DashboardFragment
        val answers = mutableListOf<Array<Uri>?>()
        val params = chooserParams()
        val chrome = shadowOf(fragment.webView).webChromeClient
        // Returning true tells the WebView that the app will answer the callback itself.
        assertTrue(chrome.onShowFileChooser(fragment.webView, ValueCallback { answers.add(it) }, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        val picked = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        // A second result for the same request must not reach the page; only the first is
        // delivered.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(1, answers.size)
        assertEquals(picked, answers[0]!![0])

        chrome.onShowFileChooser(fragment.webView, ValueCallback { answers.add(it) }, params)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick answers null rather than leaving the input waiting.
        assertNull(answers[1])

        // 只有 clipData 的结果也要回答页面，不然文件框一直等着
        chrome.onShowFileChooser(fragment.webView, ValueCallback { answers.add(it) }, params)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri(null, picked) })
        // Three answers show the callback did run; a result with only clipData and no data Uri is
        // answered with null.
        assertEquals(3, answers.size)
        assertNull(answers[2])
    }

    @Test
    fun previewSavesTheImageIntoPicturesOrTellsTheFailure() {
        val server = MockWebServer()
        // /a.png is served as three PNG-typed bytes and every other path as 404, which gives one
        // saving path that succeeds and one that fails.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/a.png") {
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(byteArrayOf(1, 2, 3)))
            } else MockResponse().setResponseCode(404)
        }
        server.start()
        val activity = launchApp()
        val dashboard = activity.page as DashboardFragment
        dashboard.openImagePreview(server.url("/a.png").toString())
        idle()
        val resolver = shadowOf(activity.contentResolver)
        activity.page.requireView().findViewById<Button>(R.id.save_button).performClick()
        // Saving runs off the main thread; waitFor idles the looper until the toast posted back
        // appears.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // Exactly one MediaStore insert is recorded, carrying the MIME type from the response
        // header and the relative path Pictures.
        val insert = resolver.insertStatements.single()
        assertEquals("image/png", insert.contentValues.getAsString("mime_type"))
        assertEquals("Pictures", insert.contentValues.getAsString("relative_path"))

        // Reset so that the next waitFor sees only the toast from the failing save.
        ShadowToast.reset()
        activity.onBackPressed()
        dashboard.openImagePreview(server.url("/gone.png").toString())
        idle()
        activity.page.requireView().findViewById<Button>(R.id.save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }
}
