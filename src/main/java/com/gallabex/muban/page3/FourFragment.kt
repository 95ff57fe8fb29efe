/*
 * Decides from the cached "payed" preference whether the user is paid, tops up a usage counter in
 * "APP_PREFERENCES", and shows a local HTML page in a JavaScript-enabled WebView with an upload
 * button. onCreateView sets isPaid before onViewCreated uses it to pick the default limit, read
 * the counter into an IntRef and pass both, with the preferences, to UploadClickListener.
 * UploadResultHandler takes a server image URL and opens shangseFragment with the old and new
 * image addresses.
 */
package com.gallabex.muban.page3

import androidx.navigation.fragment.NavHostFragment
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.github.ybq.android.spinkit.SpinKitView
import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R
import com.gallabex.bianlao.page1.ResultCallbackAdapter
import app.gallery.UploadClickListener
import androidx.activity.result.contract.ActivityResultContracts
import kotlin.jvm.internal.Ref
import storage.PrefsCache

class FourFragment : Fragment() {
    var isPaid = false // 定义一个标志来表示是否付费
    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * the Activity Result API requires; results go to ResultCallbackAdapter.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallbackAdapter(this,1))

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var spinKit: SpinKitView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        var help1: String? = null
        // The "payed" preference is read only when "payed".isBlank() is false. Otherwise help1 stays
        // null and the user counts as unpaid.
        if (!"payed".isBlank()) {
            // 读取缓存的默认偏好设置
            if (PrefsCache.preferences == null) {
                PrefsCache.preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE)
            }
            help1 = PrefsCache.preferences!!.getString("payed", null)
        }
        Log.d("aaa",help1.toString())
        // Only the exact value "1" marks the user as paid. A null value, or a blank one, leaves isPaid false.
        if (help1 != null && !help1.isBlank()) {
            if (help1 == "1") {
                Log.d("aaa","付费了")
                isPaid = true
            } else {
                Log.d("aaa","没付费")
                isPaid = false
            }
        } else {
            Log.d("aaa","没付费")
            isPaid = false
        }
        // 初始化 SharedPreferences
        val prefs = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        val usageCount = prefs.getInt("usageCount", 0)

        // A missing key reads as 0, so a paid user with no stored count, or one who has used it
        // up, is reset to 100; a paid user with, say, 37 left keeps 37, and unpaid users are not
        // written here.
        if (isPaid && usageCount <= 0 ) {
            // 获取偏好设置的编辑器
            val editor = prefs.edit()

            // 存储一个整数
            editor.putInt("usageCount", 100)
            editor.apply() // 应用更改
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_four, container, false)

    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideBottomBar()

        // 确保底部导航栏是可见的
        if (!(activity as MainActivity).bottomBarVisible) {
            // 如果底部导航栏未显示，则显示它
            (activity as MainActivity).showBottomBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 SharedPreferences
        val prefs = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        // 计次
        var maxAttempts = if (isPaid) 100 else 2
        // Wrapping the count in an IntRef lets the listener and this fragment share one mutable
        // counter instead of a copied Int.
        val usageCount = Ref.IntRef()

        // The limit is only the default for a missing key: an unpaid user with nothing stored
        // starts at 2, while a paid user whose count was 0 reads the 100 that onCreateView just
        // applied, since apply updates the in-memory preferences at once.
        usageCount.element = prefs.getInt("usageCount", maxAttempts)

        val webView = view.findViewById<WebView>(R.id.yourWebView4)

        // 设置WebView
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        spinKit = view.findViewById(R.id.spin_kit4)

        // 加载HTML文件
        webView.loadUrl("file:///android_asset/json/yasuo/index4.html")
        val yourButton = view.findViewById<Button>(R.id.yourButton4)
        yourButton.setOnClickListener(UploadClickListener(this, usageCount, prefs, maxAttempts))
    }

    /**
     * Implements the (String) -> Unit function type so an instance can be passed as an upload
     * callback; it bundles the local uri as "old" and the server URL as "new" and navigates with
     * them.
     */
    class UploadResultHandler(
        val uri: Uri,
        val fragment: FourFragment
    ) :
        (String) -> Unit {
        override fun invoke(serverImageUrl: String) {
            val bundle = Bundle().apply {
                putString("old", uri.toString())
                putString("new", serverImageUrl)
            }
            NavHostFragment.findNavController(fragment).navigate(R.id.shangseFragment, bundle, null)
        }
    }
}
