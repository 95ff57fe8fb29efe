/*
 * Starts image picking through the ImagePickerActivity library. Set the provider, MIME types and
 * size limits on this helper first, because buildIntent reads them only when it is called.
 * pickImage either builds the intent at once or first asks the user to choose camera or gallery.
 * The intent goes back through a callback, so the caller decides how to launch it.
 */
package app.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.imagepicker.listener.ImageSourceCallback
import app.imagepicker.provider.ImageSource
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.gallabex.bianlao.R

class ImagePickerHelper(fragment: Fragment) {
  /**
   * requireActivity throws if the fragment is not attached, so construct the helper only after
   * attachment.
   */
  val activity: Activity = fragment.requireActivity()
  /**
   * BOTH makes pickImage show the chooser dialog; any other value skips it.
   */
  var imageProvider: ImageSource = ImageSource.BOTH
  var mimeTypes: Array<String> = arrayOf()

  fun buildIntent(): Intent {
    val intent = Intent(activity, ImagePickerActivity::class.java)

    val bundle = Bundle().apply {
      // These keys are the extras ImagePickerActivity reads. Cropping is off, and the crop ratios
      // and save directory stay unset.
      putSerializable("extra.image_provider", imageProvider)
      putStringArray("extra.mime_types", mimeTypes)
      putBoolean("extra.crop", false)
      putFloat("extra.crop_x", 0f)
      putFloat("extra.crop_y", 0f)
      putInt("extra.max_width", maxWidth)
      putInt("extra.max_height", maxHeight)
      putLong("extra.image_max_size", maxFileSize)
      putString("extra.save_directory", null)
    }

    intent.putExtras(bundle)

    return intent
  }

  fun pickImage(callback: (Intent) -> Unit) {
    if (imageProvider == ImageSource.BOTH) {
      val imageProviderCallback = object : ImageSourceCallback<ImageSource> {
        override fun onSourceSelected(source: ImageSource?) {
          // Cancelling with the button or back press passes null, so the callback is never
          // invoked.
          if (source == null) return
          // The choice persists, so later pickImage calls skip the dialog and reuse this source.
          imageProvider = source
          val intent = buildIntent()
          callback(intent)
        }
      }

      val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_app, null)

      val dialog = AlertDialog.Builder(activity).apply {
        setTitle(activity.getText(R.string.title_choose_image_provider))
        setView(dialogView)
        setOnDismissListener {
        }
        setNegativeButton(activity.getText(R.string.action_cancel)) { dialog, which ->
          imageProviderCallback.onSourceSelected(null)
        }
        setOnCancelListener {
          imageProviderCallback.onSourceSelected(null)
        }
      }.create()

      dialog.show()

      // The callback runs before the dialog is dismissed. Dismissing does not trigger the cancel
      // listener, so no null is sent afterwards.
      dialogView.findViewById<View>(R.id.lytCameraPick).setOnClickListener {
        imageProviderCallback.onSourceSelected(ImageSource.CAMERA)
        dialog.dismiss()
      }

      dialogView.findViewById<View>(R.id.lytGalleryPick).setOnClickListener {
        imageProviderCallback.onSourceSelected(ImageSource.GALLERY)
        dialog.dismiss()
      }
    } else {
      callback(buildIntent())
    }
  }

  /**
   * All three default to 0 and are passed through unchanged.
   */
  var maxWidth = 0
  var maxHeight = 0
  var maxFileSize = 0L
}
