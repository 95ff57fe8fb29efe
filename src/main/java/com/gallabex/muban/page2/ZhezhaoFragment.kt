/*
 * Loads a web page in a WebView and passes it the imageUrl argument through setImageSource after
 * each finished load. UrlBridge is exposed as AndroidInterface so the page can report a result
 * URL, which onUrlReceived turns into a navigation to shangseFragment. The submit button gets a
 * ClickActionListener with code 1, and onStart hides the host's bottom bar.
 */
package com.gallabex.muban.page2

import androidx.navigation.fragment.NavHostFragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.fragment.app.Fragment

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import app.dashboard.webview.ClickActionListener

import imageviewer.ImageUrlReceiver

import org.json.JSONObject

class ZhezhaoFragment : Fragment(), ImageUrlReceiver {
    companion object{const val DEFAULT_CODE: Int = 0}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Called from receiveResultUrl, which the WebView runs on its own background thread, so the
     * navigation is posted to the main thread; if the fragment is detached, the call is dropped.
     */
    override fun onUrlReceived(url: String) {
        // Sets the navigation arguments: "old" is always empty, and "new" holds the URL the page
        // reported.
        val bundle = Bundle()
        bundle.putString("old", "")
        bundle.putString("new", url)
        activity?.runOnUiThread { NavHostFragment.findNavController(this).navigate(R.id.shangseFragment, bundle, null) }
    }

    lateinit var webView: WebView
    lateinit var wanchenganniu: Button
    /**
     * Empty until onCreateView reads the imageUrl argument, which also falls back to an empty
     * string when the argument is missing.
     */
    var imageUrl: String = ""

    class UrlBridge(val urlReceiver: ImageUrlReceiver) {
        @JavascriptInterface
        fun receiveResultUrl(url: String) {
            Log.d("WebView", "Received URL: $url")
            urlReceiver.onUrlReceived(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // 获取参数
        val view = inflater.inflate(R.layout.fragment_zhezhao, container, false)
        imageUrl = arguments?.getString("imageUrl") ?: ""

        // 初始化视图
        webView = view.findViewById(R.id.webView12)
        wanchenganniu = view.findViewById(R.id.btnSubmit)

        // 配置WebView
        webView.settings.apply {
            javaScriptEnabled = true
        }

        // Registered before loadUrl, so the interface is present on the page being loaded.
        webView.addJavascriptInterface(UrlBridge(this), "AndroidInterface")

        webView.webViewClient = object : WebViewClient() {
            // JSONObject.quote escapes the value into a JavaScript string literal, so img"1
            // becomes "img\"1" and quotes in the URL cannot break the call. This runs again on
            // every finished load.
            override fun onPageFinished(view: WebView, url: String) {
                // 页面加载完成后设置初始图片
                webView.evaluateJavascript("javascript:setImageSource(${JSONObject.quote(imageUrl)})", null)
            }
        }

        // 加载网页
        webView.loadUrl("https://tools.example/image-repair/index.html")


        // 设置按钮点击监听
        wanchenganniu.setOnClickListener(ClickActionListener(this, 1))

        return view
    }

    /**
     * The cast throws if the host activity is not MainActivity.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomBar()
    }
}
