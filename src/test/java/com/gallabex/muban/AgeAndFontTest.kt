/*
 * Tests the age result page and the font list page. The age page reads the new image address from
 * its arguments, sends it to the chat endpoint, and shows the reply as HTML in a WebView, or a
 * toast on failure. The font page parses a shuju JSON argument into rows of fonts with a match
 * percentage, and copies a font's name when its row is tapped.
 */
package com.gallabex.muban

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.Endpoints
import com.gallabex.bianlao.R
import com.gallabex.bianlao.idle
import com.gallabex.bianlao.launchApp
import com.gallabex.bianlao.open
import com.gallabex.bianlao.waitFor
import com.gallabex.muban.page1.PigaiFragment
import com.gallabex.muban.page1.ShangseFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ChatServer

@RunWith(RobolectricTestRunner::class)
class AgeAndFontTest {
    private fun openAge(url: String): PigaiFragment {
        val activity = launchApp()
        // Only the new address matters to these tests, so old is left empty.
        return activity.open(R.id.shangseFragment, Bundle().apply { putString("old", ""); putString("new", url) }) as PigaiFragment
    }

    @Test
    fun ageResultAsksTheChatServiceAndShowsTheReply() {
        val chat = ChatServer()
        Endpoints.chatUrl = chat.start()
        val page = openAge("https://img.example/face.jpg")
        // The loading text shows while the request is in flight.
        assertTrue(page.loadingText.text.startsWith("正在比对数据库"))
        waitFor { page.markdownView.visibility == View.VISIBLE }
        val html = shadowOf(page.markdownView).lastLoadDataWithBaseURL.data
        // The reply HTML embeds the sent image as an img tag followed by the chat server's answer.
        assertTrue(html.contains("<img src=\"https://img.example/face.jpg\" alt=\"User Image\""))
        assertTrue(html.contains("模型 qwen-vl-plus-latest 收到"))
        assertEquals(View.GONE, page.loadingIndicator.visibility)
        assertEquals(View.GONE, page.loadingText.visibility)
        chat.stop()
    }

    @Test
    fun ageResultErrorPaths() {
        val server = MockWebServer()
        // The queue answers first with a 500 and then with a choice that has no message, so the
        // two loop rounds hit the server-error toast and then the parse-error toast, in that
        // order.
        server.enqueue(MockResponse().setResponseCode(500).setBody("boom"))
        server.enqueue(MockResponse().setBody("{\"choices\":[{\"text\":\"no message\"}]}"))
        server.start()
        Endpoints.chatUrl = server.url("/v1/chat/completions").toString()
        for (told in listOf("服务器错误: 500 - boom", "解析响应失败: ")) {
            ShadowToast.reset()
            val page = openAge("https://img.example/b.jpg")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(told))
            assertEquals(View.GONE, page.loadingIndicator.visibility)
        }
        // takeRequest returns the first recorded request; the image address sits in the second
        // content entry of the first message, under image_url.url.
        val sent = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("https://img.example/b.jpg", sent.getJSONArray("messages").getJSONObject(0).getJSONArray("content")
            .getJSONObject(1).getJSONObject("image_url").getString("url"))
        server.shutdown()

        // 连不上
        ShadowToast.reset()
        val page = openAge("https://img.example/c.jpg")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"))
        assertEquals(View.GONE, page.loadingText.visibility)

        // 没有图片地址就不发请求
        ShadowToast.reset()
        // An empty address is rejected while the page opens, so its toast is already there without
        // waitFor.
        val empty = openAge("")
        assertEquals("图片地址为空，无法判断年龄", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, empty.loadingIndicator.visibility)
    }

    @Test
    fun fontListShowsEveryFontWithItsMatchAndCopiesItsName() {
        val activity = launchApp()
        // Two classification groups flatten into three rows in order, and the first txts entry
        // becomes the bar's title.
        val shuju = """{"txts":["你好"],"classification":[
            [{"font_name":"宋体","downid":"11","match":-0.15},{"font_name":"黑体","downid":"12","match":0}],
            [{"font_name":"楷体","downid":"13","match":-0.5}]]}"""
        val page = activity.open(R.id.fontFragment, Bundle().apply { putString("shuju", shuju) }) as ShangseFragment
        assertEquals("你好", page.requireView().findViewById<per.goweii.actionbarex.common.ActionBarCommon>(R.id.simple_action_bar_5).titleTextView.text)
        val list = page.recyclerView
        // A fixed measure and layout make all three rows bind, so each has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        assertEquals(3, list.adapter!!.itemCount)
        val names = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.fontName).text }
        assertEquals(listOf("宋体", "黑体", "楷体"), names)
        val first: RecyclerView.ViewHolder = list.findViewHolderForAdapterPosition(0)!!
        val match = first.itemView.findViewById<TextView>(R.id.matchPercentage).text as android.text.Spanned
        // match -0.15 is shown as 85.00%, which is (1 + match) × 100 with two decimals; the red
        // span starts at index 4, right after the label and its space.
        assertEquals("匹配度 85.00%", match.toString())
        val red = match.getSpans(0, match.length, ForegroundColorSpan::class.java).single()
        assertEquals(4, match.getSpanStart(red))
        // The preview address ends with the percent-encoded title and the row's downid, 11.
        assertTrue((page.recyclerView.adapter as com.gallabex.muban.page1.FontAdapter).items[0].imageUrl.endsWith("title=%E4%BD%A0%E5%A5%BD&downid=11"))

        // Tapping a row copies its font_name to the clipboard and confirms with a toast.
        first.itemView.performClick()
        idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("宋体", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("字体名称已复制到剪切板", ShadowToast.getTextOfLatestToast())
    }
}
