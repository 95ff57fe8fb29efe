/*
 * Downloads an image, stores it as a new MediaStore picture, and then reports the outcome on the
 * UI thread. run performs the download and picks the success or failure text. saveToPictures is
 * also used by ShowBitmapRunnable, which already holds its bytes.
 */
package imageviewer

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.dashboard.webview.DashboardTask
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the image and saves it into the device's pictures; the outcome is told with a toast.
 * Runs off the main thread.
 */
class SaveImageAction(private val fragment: ImageViewerFragment, private val imageUrl: String) : Runnable {
    override fun run() {
        val message = try {
            val request = Request.Builder().url(imageUrl).build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                // The server's Content-Type is stored unchanged as the MIME type, or image/jpeg
                // when the header is absent.
                val mimeType = response.header("Content-Type") ?: "image/jpeg"
                // requireContext throws once the fragment is detached, which also ends in the
                // failure text.
                saveToPictures(fragment.requireContext(), response.body!!.bytes(), mimeType)
            }
            "图片已保存到相册"
        } catch (e: Exception) {
            Log.e("SaveImage", "保存失败", e)
            "图片保存失败"
        }
        // The message goes to a DashboardTask run on the UI thread. With no activity, nothing is
        // shown.
        fragment.activity?.runOnUiThread(DashboardTask(1, fragment, message))
    }

    companion object {
        /**
         * Inserts the bytes as a new image in MediaStore's pictures.
         */
        fun saveToPictures(context: Context, bytes: ByteArray, mimeType: String) {
            val values = ContentValues().apply {
                // The name is IMG_ followed by the current time in milliseconds.
                put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}")
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                // The RELATIVE_PATH column exists only from API 29, so older versions leave it
                // out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw java.io.IOException("MediaStore insert failed")
            // The bytes are written through the uri that the insert returned, once the row exists.
            resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        }
    }
}
