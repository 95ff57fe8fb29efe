/*
 * WebViewClient that runs a script when a page finishes loading. It uses the WebView passed to its
 * constructor, not the callback's view, and discards the result.
 */
package com.gallabex.muban.page1

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

class PageFinishedClient(private val webView: WebView) : WebViewClient() { // 通过构造函数传递
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // 页面开始加载时不做处理
    }

    override fun onPageFinished(view: WebView, url: String) {
        // 注入JavaScript
        webView.evaluateJavascript("yourJavascriptHere", null)
    }
}
