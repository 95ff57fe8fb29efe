// Stand-in for the ImagePicker library's activity: asks the system for one image of the allowed
// types and answers RESULT_OK with its uri, or code 64 with "extra.error".
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.picker.MimeTypeFilter

class ImagePickerActivity : Activity() {
    private lateinit var filter: MimeTypeFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = MimeTypeFilter(this)
        if (savedInstanceState != null) return
        // Always opens the system content picker, never the camera, and returns the picked uri
        // without the library's crop or compress steps.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, filter.mimeTypes)
        startActivityForResult(intent, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else if (contentResolver.getType(uri).let { it != null && filter.mimeTypes.isNotEmpty() && it !in filter.mimeTypes }) {
            setResult(64, Intent().putExtra("extra.error", "Image type not supported"))
        } else {
            setResult(RESULT_OK, Intent().setData(uri))
        }
        finish()
    }
}
