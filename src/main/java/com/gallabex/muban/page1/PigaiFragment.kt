/*
 * Sends one image URL, taken from the "new" argument, together with a fixed text prompt to a chat
 * endpoint, and hands the response to ChatCallback. onCreateView must run first, because it sets
 * the three lateinit views and onViewCreated writes loadingText right away. The call is enqueued
 * on OkHttp's background threads, so onViewCreated returns before any result arrives.
 */
package com.gallabex.muban.page1

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.settings.Endpoints

import com.github.imcloudfloating.markdown.MarkdownIt
import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import tasks.UiTask

import app.ui.ChatCallback

class PigaiFragment : Fragment() {
    var imageUrl: String = ""
    lateinit var markdownView: MarkdownIt
    lateinit var loadingIndicator: ProgressBar
    lateinit var loadingText: TextView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 获取 Bundle 中的 URL
        imageUrl = arguments?.getString("new") ?: ""
        loadingText.text = "正在比对数据库，努力的判断年龄 \n 可能需要数秒，请您耐心等待"
        // Make the request
        val textinfo = "请告诉我，这张图片里，这一个人预估多少岁，需要特别精确，不要是泛泛的二十岁三十岁，需要精确到尾数不为0的整数。并且需要很确切的做出判并说出依据。如果有多个人，则分别做出判断。不要说任何多余的废话，不要说照片很难判断出精准年龄这种话。直接给出判断就好。"
        if (imageUrl.isBlank() || textinfo.isBlank()) {
            Log.e("Input Error", "Image URL or text is empty.")
            // UiTask is posted to the main thread; if the fragment is detached and activity is
            // null, nothing runs.
            activity?.runOnUiThread(UiTask(this))
             return
        }
        // A new client is built on each view creation, with connect, read and write limits of 60
        // seconds each.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(60, TimeUnit.SECONDS)  // 设置连接超时时间为60秒
        builder.readTimeout(60, TimeUnit.SECONDS)     // 设置读取超时时间为60秒
        builder.writeTimeout(60, TimeUnit.SECONDS)    // 设置写入超时时间为60秒
        val client = builder.build()
        // The URL goes through JSONObject.quote, which supplies its own surrounding double quotes
        // and escapes characters such as " and \, so the template puts no quotes around it.
        val json = """
    {
        "model": "qwen-vl-plus-latest",
        "messages": [
            {
                "role": "user",
                "content": [
                    {"type": "text", "text": "$textinfo"},
                    {"type": "image_url", "image_url": {"url": ${JSONObject.quote(imageUrl)}}}
                ]
            }
        ]
    }
    """.trimIndent()
        val requestBody = json.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(Endpoints.chatUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization", "Bearer YOUR_API_KEY")
            .method("POST", requestBody)
            .build()

        // The callback also receives imageUrl for its own handling of the response.
        client.newCall(request).enqueue(ChatCallback(this, imageUrl))

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pigai, container, false)

       // 获取控件引用
        markdownView = view.findViewById(R.id.markdown_view)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        loadingText = view.findViewById(R.id.loading_text)

        return view
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")

        // 隐藏 bottom_navbar
        (activity as MainActivity).hideBottomBar()
    }

}
