/*
 * Hosts a WebView that loads a face-age tool page and links it to native code. onCreateView builds
 * a fullscreen image dialog and a loading overlay. onViewCreated shows the overlay for one second,
 * configures the WebView, adds the ImageJsBridge and loads the page with a cache-busting query.
 * Each finished load restarts the poll and agree coroutines, and on the tool host it also re-adds
 * the bridge and injects an image-detection script. File chooser requests leave through
 * startActivityForResult and return through onActivityResult, and onDestroyView cancels both
 * coroutine jobs.
 */
package com.gallabex.bianlao.page2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import app.dashboard.webview.ImageJsBridge
import app.dashboard.webview.webViewAgreeCoroutine
import app.dashboard.webview.webViewPollCoroutine

import imageviewer.ImageViewerFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DashboardFragment : Fragment() {

    private lateinit var fullscreenImageDialog: Dialog  //图片全屏用的

    lateinit var webView: WebView
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until onActivityResult
     * answers it; it is null when no chooser is open.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private val fileChooserRequestCode = 1

    /**
     * Both jobs are public, replaced on every finished page load and cancelled in onDestroyView.
     */
    var pageJob: Job? = null
    var imageJob: Job? = null

    lateinit var loadingDialog: Dialog

    private val toolPageUrl = "https://tool.browser.qq.com/face_age_transformation.html"

    /**
     * True only for an https URL whose host equals the tool page's host. Path and query are
     * ignored, so another path on that host counts, while an http URL or null gives false.
     */
    private fun isToolPage(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        return uri.scheme == "https" && uri.host == Uri.parse(toolPageUrl).host
    }

    /**
     * The viewer replaces whatever is in main_fragment and the transaction goes on the back stack,
     * so Back returns here. Replacing destroys this view, so both jobs are cancelled and the page
     * reloads on return. The URL travels under the image_url argument key.
     */
    fun openImagePreview(imageUrl: String) {
        val fragment = ImageViewerFragment().apply {
            arguments = Bundle().apply {
                putString("image_url", imageUrl)
            }
        }

        parentFragmentManager.commit {
            replace(R.id.main_fragment, fragment)
            addToBackStack(null)
        }
    }

    /**
     * Both dialogs are built here because onViewCreated, which runs next, shows loadingDialog at
     * once.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // 全屏图片对话框
        fullscreenImageDialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = ImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.BLACK)
            setOnClickListener {
                fullscreenImageDialog.dismiss()
            }
        }
        fullscreenImageDialog.setContentView(imageView)

        // 覆盖式加载对话框
        loadingDialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val loadingView = LayoutInflater.from(requireContext()).inflate(R.layout.loading_overlay, null)
        loadingDialog.setContentView(loadingView)
        // Not cancelable, so Back can't close the overlay; only the timer in onViewCreated does.
        loadingDialog.setCancelable(false)

        return inflater.inflate(R.layout.fragment_dashboard,container,false)
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")

        // The cast throws if the host isn't MainActivity. The bar is shown only when hidden, which
        // is how SettingFragment's onStart leaves it.
        val activity = activity as MainActivity
        if (!activity.bottomBarVisible) {
            activity.showBottomBar()
        }
    }


    // 处理文件选择结果
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            filePathCallback?.let { callback ->
                val results = when {
                    // Cancel, failure, a missing Intent or one without a single uri delivers null
                    // to the page's chooser.
                    resultCode != Activity.RESULT_OK || data == null -> null
                    else -> data.data?.let { arrayOf(it) }
                }
                callback.onReceiveValue(results)
            }
            // Cleared after every result for this request code, even when no callback was pending,
            // so a later chooser starts clean.
            filePathCallback = null
        }
    }

    override fun onDestroyView() {
        pageJob?.cancel()
        imageJob?.cancel()
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The overlay closes after a fixed 1000 ms whether or not the page has loaded.
        loadingDialog.show()
        // 1000ms 后自动取消
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            loadingDialog.dismiss()
        }

        webView = view.findViewById(R.id.bianlaoWebView)
        // 配置WebView
        with(webView.settings) {
            // 基础设置
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true

            // 文件访问
            allowFileAccess = false
            allowContentAccess = true

            // 缓存设置
            cacheMode = WebSettings.LOAD_NO_CACHE

            // 视图设置
            useWideViewPort = true
            loadWithOverviewMode = true

            // 禁用不需要的功能
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

        }

        // 禁用滚动条
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // Transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT)

        // 处理文件选择

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
            ): Boolean {
                // createIntent yields null when the params are null. If launching throws for any
                // reason, false tells the WebView the chooser wasn't handled and the callback
                // isn't stored.
                val intent = fileChooserParams?.createIntent()

                try {
                    startActivityForResult(intent, fileChooserRequestCode)
                } catch (e: Exception) {
                    return false
                }

                // Stored only after a successful launch, replacing any callback still pending.
                this@DashboardFragment.filePathCallback = filePathCallback
                return true
            }
        }


        // WebViewClient处理
        webView.webViewClient = object : WebViewClient() {
            // Runs for every finished load, including the first one started below and each later
            // navigation.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // 页面加载完成后启动协程
                pageJob?.cancel()
                // Cancelling first keeps at most one poll job and one agree job alive, even when
                // loads finish in quick succession.
                pageJob = CoroutineScope(Dispatchers.Main).launch {
                    webViewPollCoroutine(this@DashboardFragment)
                }

                imageJob?.cancel()
                imageJob = CoroutineScope(Dispatchers.Main).launch {
                    webViewAgreeCoroutine(this@DashboardFragment)
                }
                // Off the tool host the bridge is dropped and nothing is injected. On it the
                // bridge is re-added and a script runs in two ways. Each button present at that
                // moment gets a click listener that, 1000 ms later, reports the src of the first
                // .result-image img. A MutationObserver reports any added IMG whose src contains
                // processed_image. Both go through onImageProcessed.
                if (!isToolPage(url)) {
                    webView.removeJavascriptInterface("JavaScriptInterface")
                    return
                }

                // 添加JS接口
                webView.addJavascriptInterface(
                    ImageJsBridge(this@DashboardFragment),
                    "JavaScriptInterface"
                )

                // 注入检测脚本
                webView.evaluateJavascript("""
            // 监听图片生成事件（根据实际网页逻辑调整）
            function setupImageDetection() {
                // 方案1：监听特定按钮点击
                document.querySelectorAll('button').forEach(btn => {
                    btn.addEventListener('click', function() {
                        setTimeout(checkForResultImage, 1000);
                    });
                });
                
                // 方案2：监听DOM变化
                const observer = new MutationObserver(mutations => {
                    mutations.forEach(mutation => {
                        mutation.addedNodes.forEach(node => {
                            if (node.nodeType === 1 && node.tagName === 'IMG') {
                                const img = node;
                                if (img.src.includes('processed_image')) {
                                    window.JavaScriptInterface.onImageProcessed(img.src);
                                }
                            }
                        });
                    });
                });
                
                observer.observe(document.body, {
                    childList: true,
                    subtree: true
                });
            }
            
            // 检查结果图片
            function checkForResultImage() {
                const resultImg = document.querySelector('.result-image img');
                if (resultImg && resultImg.src) {
                    window.JavaScriptInterface.onImageProcessed(resultImg.src);
                }
            }
            
            setupImageDetection();
        """.trimIndent(), null)

            }

            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                // The whole URL must match, case-sensitively: http or https, a path ending in jpg,
                // jpeg, png or gif, then an optional query. So a path ending a.png?v=2 opens the
                // preview, and returning true stops the load. A path ending a.PNG or a.png#top
                // loads normally.
                return if (url.matches(Regex("https?://.*\\.(jpg|jpeg|png|gif)(\\?.*)?"))) {
                    openImagePreview(url)
                    true
                } else {
                    // Only a main-frame navigation off the tool host removes the bridge, before
                    // the new page loads; subframe requests leave it in place.
                    if (request.isForMainFrame && !isToolPage(url)) {
                        view.removeJavascriptInterface("JavaScriptInterface")
                    }
                    false
                }

            }

        }
        // 添加时间戳防止缓存
        val timestamp = System.currentTimeMillis().toString()
        // The timestamp makes each load URL unique. The bridge is added first, so the script injected
        // when this load finishes can already reach it.
        webView.addJavascriptInterface(ImageJsBridge(this), "JavaScriptInterface")
        webView.loadUrl(toolPageUrl + "?nocache=" + timestamp)

    }


}
