/*
 * WebViewClient that returns true for every URL request, so the WebView follows no link navigation
 * itself.
 */
package com.gallabex.muban.page1

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlInterceptClient() : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean { // 返回 true 表示拦截该链接
        return true
    }

}
