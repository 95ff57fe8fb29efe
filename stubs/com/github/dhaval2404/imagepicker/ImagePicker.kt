// Stand-in for the ImagePicker library's builder: hands its settings to the app's ImagePickerHelper.
package com.github.dhaval2404.imagepicker

import android.content.Intent
import androidx.fragment.app.Fragment
import app.imagepicker.ImagePickerHelper
import app.imagepicker.provider.ImageSource

class ImagePicker {
    class Builder(fragment: Fragment) {
        private val helper = ImagePickerHelper(fragment)

        /** Largest result file, in KB. */
        fun compress(maxSize: Int) = apply { helper.maxFileSize = maxSize * 1024L }

        fun maxResultSize(width: Int, height: Int) = apply {
            helper.maxWidth = width
            helper.maxHeight = height
        }

        fun galleryOnly() = apply { helper.imageProvider = ImageSource.GALLERY }

        fun galleryMimeTypes(mimeTypes: Array<String>) = apply { helper.mimeTypes = mimeTypes }

        /**
         * The library builds its own picker intent; this stub hands the callback to
         * ImagePickerHelper.pickImage.
         */
        fun createIntent(onResult: (Intent) -> Unit) = helper.pickImage(onResult)
    }

    companion object {
        fun with(fragment: Fragment) = Builder(fragment)
    }
}
