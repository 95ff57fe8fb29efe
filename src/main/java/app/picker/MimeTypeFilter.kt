/*
 * Holds the intent's "extra.mime_types" string array, empty when extras or that key are missing.
 */
package app.picker

import android.os.Bundle
import com.github.dhaval2404.imagepicker.ImagePickerActivity

class MimeTypeFilter(activity: ImagePickerActivity) : PickerBase(activity) {

    val mimeTypes: Array<String>

    init {
        mimeTypes = (activity.intent.extras ?: Bundle()).getStringArray("extra.mime_types") ?: arrayOf()
    }
}
