/*
 * Handles a click on the upload control. When the use counter has run out it opens the pay page;
 * otherwise it spends one stored use and opens an image picker limited to the gallery. The counter
 * sits in a mutable holder shared with the caller and mirrors the "usageCount" preference, falling
 * back to defaultUsageCount when that key is absent.
 */
package app.gallery

import android.content.SharedPreferences
import android.view.View
import androidx.core.content.edit
import androidx.navigation.fragment.findNavController
import com.github.dhaval2404.imagepicker.ImagePicker
import com.gallabex.bianlao.R
import com.gallabex.muban.page3.FourFragment
import kotlin.jvm.internal.Ref
import storage.PrefsCache

/**
 * Opens the gallery picker while uses are left; otherwise sends the user to the pay page.
 */
class UploadClickListener(
    private val fragment: FourFragment,
    private val usageCount: Ref.IntRef,
    private val prefs: SharedPreferences,
    private val defaultUsageCount: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (fragment.isPaid) {
            if (usageCount.element <= 0) {
                prefs.edit().apply()
                // For a paid fragment, an exhausted counter also stores "payed" as "0" in the
                // cached "default" preferences, creating them on first use.
                fragment.apply {
                    val context = requireContext()
                    if (!"0".isBlank()) {
                        if (PrefsCache.preferences == null) {
                            PrefsCache.preferences = context.getSharedPreferences("default", 0)
                        }
                        val editor = PrefsCache.preferences!!.edit()
                        editor.putString("payed", "0")
                        editor.commit()
                    }
                }
                fragment.findNavController().navigate(R.id.payFragment, null, null)
                usageCount.element =
                    prefs.getInt("usageCount", defaultUsageCount)
                return
            }
        } else {
            if (usageCount.element <= 0) {
                fragment.findNavController().navigate(R.id.payFragment, null, null)
                usageCount.element =
                    prefs.getInt("usageCount", defaultUsageCount)
                return
            }
        }

        // The stored count drops by one before picking: with 3 uses left, 2 is written, and the
        // reload at the end sets the holder to 2.
        prefs.edit {
            putInt("usageCount", usageCount.element - 1)
        }

        // The picker compresses results, caps them at 2000 by 2000 pixels and accepts only PNG and
        // JPEG images from the gallery.
        val imagePicker = ImagePicker.with(fragment)
            .compress(2000)
            .maxResultSize(2000, 2000)
            .galleryOnly()
            .galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg"))

        imagePicker.createIntent { intent ->
            fragment.resultLauncher.launch(intent)
        }

        usageCount.element = prefs.getInt("usageCount", defaultUsageCount)
    }
}
