/*
 * Shows a web page in a WebView with JavaScript enabled, hides a mask view after one second, and
 * posts a ReloadRunnable once a second for five seconds. The page's file picker is answered
 * through filePathCallback, which onShowFileChooser sets and onActivityResult clears.
 * showBase64Image turns a data URI into a bitmap and posts one of three runnables to the UI
 * thread.
 */
package com.gallabex.muban.page1

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.BitmapFactory

import androidx.fragment.app.Fragment

import tasks.ReloadRunnable
import tasks.ShowErrorRunnable
import tasks.ShowFallbackRunnable

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import imaging.ShowBitmapRunnable

import app.ui.DownloadStartListener
import app.ui.ImageLongClickListener

class TouxiangFragment : Fragment() {
    companion object{const val DEFAULT_FLAG: Int = 0}
    val fileChooserRequestCode: Int = 1
    /**
     * Holds the chooser callback the page is still waiting on; each stored callback is answered
     * once and then dropped.
     */
    var filePathCallback: ValueCallback<Array<Uri?>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root: View = inflater.inflate(R.layout.fragment_touxiang, container, false)

        // 获取WebView控件
        val touxiangWebview = root.findViewById<WebView>(R.id.touxiang_webview)
        val mask = root.findViewById<View>(R.id.mask)

        // 配置WebView
        touxiangWebview.webViewClient = WebViewClient()

        // 启用JavaScript（如果需要）
        val webSettings = touxiangWebview.settings
        webSettings.javaScriptEnabled = true

        // 设置WebViewClient
        touxiangWebview.webViewClient = PageFinishedClient(touxiangWebview) // 传递webView实例
        // This client returns true from shouldOverrideUrlLoading, so links the page follows are
        // not loaded; app calls to loadUrl are not routed through it.
        touxiangWebview.webViewClient = UrlInterceptClient()

        // 在第1~5秒依次投递ReloadRunnable
        for (i in 1..5) {
            // Gives delays of 1000, 2000, 3000, 4000 and 5000 ms, each posted on the main looper
            // with its own Handler.
            val time = 1000 * i
            Handler(Looper.getMainLooper()).postDelayed(ReloadRunnable(touxiangWebview), time.toLong())
        }

        // 1s后关闭遮罩
        Handler(Looper.getMainLooper()).postDelayed(HideMaskRunnable(mask), 1000)

// 设置长按监听
        touxiangWebview.setOnLongClickListener(ImageLongClickListener(touxiangWebview, this))
// 下载监听
        touxiangWebview.setDownloadListener(DownloadStartListener(this))

        touxiangWebview.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri?>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // If a chooser is already pending, it is cancelled with null before the new
                // callback replaces it, so the page is not left waiting on a dropped callback.
                if (this@TouxiangFragment.filePathCallback != null) {
                    this@TouxiangFragment.filePathCallback!!.onReceiveValue(null)
                }
                this@TouxiangFragment.filePathCallback = filePathCallback

                // Opens the system picker for openable image content; onActivityResult receives
                // the result under fileChooserRequestCode, and returning true tells the WebView
                // the fragment will answer.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("image/*")
                startActivityForResult(Intent.createChooser(intent, "File Browser"), fileChooserRequestCode)
                return true
            }
        }
        touxiangWebview.loadUrl("https://photo-demo.example/")
        return root
    }

    fun showBase64Image(img: String?) {
        // Only strings that start with data: and contain a comma are decoded; null or any other
        // text posts ShowFallbackRunnable.
        if (img != null && img.startsWith("data:") && img.contains(",")) {
            // 提取base64数据部分（去掉前缀）
            val base64Data = img.split(",")[1]
            // The payload is the text between the first and second comma. Invalid Base64 throws,
            // which posts ShowErrorRunnable. Valid Base64 that is not an image makes
            // decodeByteArray return null without throwing, so ShowBitmapRunnable gets a null
            // bitmap. With no activity attached, nothing is posted.
            try {
                // 将base64字符串解码为byte[]
                val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
                // 将byte[]转换为Bitmap
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                // 在主线程更新UI
                activity?.runOnUiThread(ShowBitmapRunnable(this, bitmap))
            } catch (e: Exception) {
                activity?.runOnUiThread(ShowErrorRunnable(this))
            }
        } else {
            // 处理非base64数据或格式错误的情况
            activity?.runOnUiThread(ShowFallbackRunnable(this))
        }
    }
    /**
     * Other request codes are ignored. A cancel, a null Intent or an Intent with no Uri answers
     * the page with an empty array, while a picked file gives a one-element array. The callback is
     * then cleared so the next chooser does not cancel it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) {
                return
            }

            var results: Array<Uri?> =  emptyArray()
            var resultUri: Uri? = null

            // 用户选择了文件并成功返回
            if (data != null && resultCode == Activity.RESULT_OK) {
                resultUri = data.getData()
            }

            if (resultUri != null) {
                results = arrayOf(resultUri)
            }

            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        }
    }

    /**
     * Runs on every start, so the bottom bar is hidden each time the fragment returns; the cast
     * throws if the host is not MainActivity.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomBar()
    }
}
