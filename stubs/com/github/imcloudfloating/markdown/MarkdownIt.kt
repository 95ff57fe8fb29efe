// Stand-in for the MarkdownIt view library: a WebView that renders markdownString with commonmark.
package com.github.imcloudfloating.markdown

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class MarkdownIt(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    var markdownString: String = ""
        set(value) {
            field = value
            val html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(value))
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
}
