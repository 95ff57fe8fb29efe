/*
 * Receives the reply to a chat request on OkHttp's background thread and posts each outcome to the
 * fragment's UI thread as a Runnable. Transport failures and non-2xx codes become error runnables,
 * while a successful body is parsed and its message content shown as markdown with the image URL.
 * If the fragment is detached, activity is null and nothing is posted.
 */
package app.ui

import android.util.Log
import com.gallabex.muban.page1.PigaiFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ChatCallback(private val fragment:PigaiFragment,private val imageUrl:String):Callback{
    override fun onFailure(call: Call, e: IOException) {
        Log.e("HTTP Error", "Request Failed", e)
        fragment.activity?.runOnUiThread(DispatchRunnable(2,fragment,e))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return.
        response.use {
            if (!response.isSuccessful) {
                val errorBody = response.body?.string()
                Log.e("HTTP Error", "Server responded with error: ${response.code}, message: $errorBody")
                fragment.activity?.runOnUiThread(ServerErrorRunnable(fragment, response, errorBody))
                return
            }
            response.body?.string()?.let {
                try {
                    val chatMessages = JSONObject(it).getJSONArray("choices")
                    // Each non-empty choice posts its own runnable, so with several choices the
                    // last one overwrites earlier text.
                    for (i in 0 until chatMessages.length()) {
                        val textResponse =
                            chatMessages.getJSONObject(i).getJSONObject("message").getString("content")
                        if (textResponse.isNotEmpty()) {
                            fragment.activity?.runOnUiThread(MarkdownResponseRunnable(fragment, imageUrl, textResponse))
                        }
                    }
                } catch (e: JSONException) {
                    Log.e("JSON Error", "解析响应失败", e)
                    fragment.activity?.runOnUiThread(DispatchRunnable(0,fragment,e))
                }
            }
        }
    }
}
