/*
 * Shows a local HTML asset page, chosen by the "canshu" argument, in a WebView with a close
 * button. onCreateView builds the page and wires the close listener. onStart runs each time the
 * fragment becomes visible and asks the host MainActivity to hide its bottom bar.
 */
package com.gallabex.bianlao.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button

import androidx.fragment.app.Fragment

import cardclick.CloseClickListener

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

class YinsiFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_yinsi, container, false)

        // 从 arguments 中获取传递的数据
        if (arguments != null) {
            val pageName = arguments?.getString("canshu")

            // 设置 WebView
            val webView = view.findViewById<WebView>(R.id.third_webview)
            webView.getSettings().setAllowFileAccess(true)
            webView.getSettings().setAllowContentAccess(true)
            // 启用 JavaScript
            webView.settings.javaScriptEnabled = true

            // 加载 HTML 文件
            webView.loadUrl("file:///android_asset/json/"+pageName+".html")
        }

        val closeButton: Button = view.findViewById(R.id.third_close_button)
        closeButton.setOnClickListener(CloseClickListener(this, 3))

        return view
    }

    override fun onStart() {
        super.onStart()
        // The cast requires MainActivity as host; any other activity throws ClassCastException
        // here.
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomBar()
    }
}
