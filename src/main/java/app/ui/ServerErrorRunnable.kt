/*
 * Reports a non-2xx reply on the UI thread with a toast of the status code and error body, then
 * hides the loading views.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.gallabex.muban.page1.PigaiFragment
import okhttp3.Response

class ServerErrorRunnable(private val fragment:PigaiFragment,private val response:Response,private val errorMessage:String?) :Runnable{
    override fun run() {
        Toast.makeText(fragment.context, "服务器错误: ${response.code} - $errorMessage", Toast.LENGTH_LONG).show()
        fragment.loadingIndicator.visibility = View.GONE
        fragment.loadingText.visibility = View.GONE
    }
}
