/*
 * Builds the usage screen. It checks that four required views exist, reads the paid flag from the
 * "default" preferences, tops up a stored usage count for paid users, and gives a button a click
 * listener that shares a counter. onCreateView runs before onViewCreated and sets isPaid, which
 * onViewCreated then reads to choose the default count, so the two depend on that order. Both
 * methods use the "usageCount" key in "APP_PREFERENCES". resultLauncher is registered as a field
 * initializer, because the activity-result API must be registered before the fragment reaches the
 * created state.
 */
package com.gallabex.bianlao.page3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.github.ybq.android.spinkit.SpinKitView
import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R
import com.gallabex.bianlao.page1.TextObserver

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import kotlin.jvm.internal.Ref

import storage.PrefsCache

import androidx.viewbinding.ViewBindings.findChildViewById
import androidx.navigation.fragment.findNavController

import app.notification.NotificationsViewModel
import app.notification.ResultCallback
import app.notification.UsageClickListener

class NotificationsFragment : Fragment() {

    lateinit var notificationsViewModel: NotificationsViewModel
    lateinit var spinKitView: SpinKitView
    /**
     * Only onCreateView sets this, and onViewCreated reads it; until then it stays false.
     */
    var isPaid = false // 默认是未付费
    // 启动 Activity 并处理结果
    val resultLauncher =
        registerForActivityResult(StartActivityForResult(), ResultCallback(this))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)

        // 检查布局中必需的视图是否存在
        val missingId = when {
            findChildViewById<SpinKitView>(view, R.id.spin_kit3) == null -> R.id.spin_kit3
            findChildViewById<TextView>(view, R.id.textView33) == null -> R.id.textView33
            findChildViewById<Button>(view, R.id.yourButton3) == null -> R.id.yourButton3
            findChildViewById<WebView>(view, R.id.yourWebView3) == null -> R.id.yourWebView3
            else -> 0
        }
        // Only the first missing view is reported, checked in the order spin_kit3, textView33,
        // yourButton3, yourWebView3. A result of 0 means all four exist, and getResourceName turns
        // the id into its full package:type/name form for the message.
        if (missingId != 0) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // 根视图
        val root = view as ConstraintLayout

        val context = requireContext() // 获取 Context

        // 从默认配置中读取付费状态
        val payed: String? = if (!"payed".isBlank()) {
            // The shared preferences handle is created lazily the first time and reused by any
            // later code that finds it already set.
            if (PrefsCache.preferences == null) {
                PrefsCache.preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE)
            }
            val preferences = PrefsCache.preferences
            preferences!!.getString("payed", null)
        } else {
            null
        }

        // 使用一个变量来跟踪是否付费
        Log.d("aaa", payed.toString())

        // Only the exact string "1" marks the user as paid; null, blank or any other value such as
        // "true" leaves isPaid false.
        if (payed != null && payed.isNotBlank() && payed == "1") {
            Log.d("aaa", "付费了")
            isPaid = true
        } else {
            Log.d("aaa", "没付费")
            isPaid = false
        }

        // 获取 SharedPreferences
        val sharedPreferences = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)

        // 获取使用次数，默认为 0 次
        var usageCount = sharedPreferences.getInt("usageCount", 0)

        // 如果是付费用户，并且使用次数不大于 0，则设置为 100
        if (isPaid && usageCount <= 0) {
            // A paid user with 0 or a negative count is reset to 100, while a paid user with 5
            // keeps 5, and unpaid users are never changed here. The local usageCount is not
            // updated, so onViewCreated reads the stored value again.
            val editor = sharedPreferences.edit()
            editor.putInt("usageCount", 100)
            editor.apply()
        }
        // 观察 LiveData
        notificationsViewModel.text.observe(viewLifecycleOwner, TextObserver())

        return root
    }

    override fun onStart() {
        super.onStart()
        // The bar is shown only when MainActivity reports it hidden, the reverse of the screens
        // that hide it in their onStart.
        Log.d("mmm", "onStart onStart")
        // 确保 bottom_navbar 可见
        if (!(activity as MainActivity).bottomBarVisible) {
            (activity as MainActivity).showBottomBar() // 确保底部菜单可见
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A function object that, given the server image URL, navigates to shangseFragment with "old"
     * set to the local uri string and "new" set to that URL. It needs the fragment to be attached
     * to a NavController.
     */
    class ShangseNavigator(
        private val uri: Uri,
        private val fragment: NotificationsFragment,
    ) : (String) -> Unit {
        override fun invoke(serverImageUrl: String) {
            val bundle = Bundle()
            bundle.putString("old", uri.toString())
            bundle.putString("new", serverImageUrl)
            fragment.findNavController().navigate(R.id.shangseFragment, bundle, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 获取 SharedPreferences
        val sharedPreferences = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        // 根据付费状态确定默认使用次数
         val usageCount1 = if (isPaid) 100 else 2
        // 获取使用次数，如果是付费用户，则默认为100次
        val usageCount = Ref.IntRef()
        // When "usageCount" was never stored, the default is 100 for paid users and 2 otherwise;
        // once a value is stored, it wins. The IntRef lets this method and the click listener
        // share one mutable counter holder.
        usageCount.element = sharedPreferences.getInt("usageCount", usageCount1)
        // 设置 WebView
        val yourWebView: WebView = view.findViewById(R.id.yourWebView3)
        yourWebView.settings.javaScriptEnabled = true

        // 初始化 spinKitView
        spinKitView = view.findViewById(R.id.spin_kit3)

        yourWebView.loadUrl("file:///android_asset/json/yasuo/index3.html")
        val pigaiButton: Button = view.findViewById(R.id.yourButton3)
        pigaiButton.setOnClickListener(UsageClickListener(this,usageCount ,sharedPreferences,usageCount1))
    }
}
