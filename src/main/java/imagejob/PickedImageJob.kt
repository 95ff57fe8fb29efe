/*
 * Uploads a picked image and routes the outcome back to the UI. The file is read whole through the
 * content resolver and posted as the raw request body. Any failure along the way is logged and
 * collapses to a null URL.
 */
package imagejob

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.settings.Endpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the picked image to Endpoints.uploadUrl; the server answers the image's URL, which goes
 * to onUploaded on the main thread, unless the page has left by then. The spinner is hidden on
 * both outcomes.
 */
suspend fun pickedImageJob(fragment: Fragment, uri: Uri, spinner: View, onUploaded: (String) -> Unit) {
    val imageUrl = try {
        val resolver = fragment.requireContext().contentResolver
        // The whole file is held in memory. A null stream fails the !! and lands in the catch.
        val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
        // Uses the resolver's MIME type when it is known, otherwise image/jpeg.
        val body = bytes.toRequestBody((resolver.getType(uri) ?: "image/jpeg").toMediaTypeOrNull())
        val request = Request.Builder().url(Endpoints.uploadUrl).post(body).build()
        // execute blocks, so the network work runs on the caller's dispatcher; only the UI part
        // below moves to Main.
        OkHttpClient().newCall(request).execute().use { response ->
            val answer = response.body?.string().orEmpty().trim()
            // A 2xx answer that is blank after trimming, such as a body of spaces, also counts as
            // a failure.
            if (!response.isSuccessful || answer.isEmpty()) throw java.io.IOException("上传失败: ${response.code} $answer")
            answer
        }
    } catch (e: Exception) {
        Log.e("upload", "上传失败", e)
        null
    }
    withContext(Dispatchers.Main) {
        spinner.visibility = View.GONE
        if (imageUrl != null) {
            // A null context means the fragment is detached, so neither the callback nor the toast
            // runs.
            if (fragment.context != null) onUploaded(imageUrl)
        } else if (fragment.context != null) {
            Toast.makeText(fragment.requireContext(), "图片上传失败", Toast.LENGTH_SHORT).show()
        }
    }
}
