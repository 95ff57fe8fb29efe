/*
 * Home page where tapping the profile picture opens ImagePicker, limited to the gallery and to PNG
 * or JPEG files. The picked image returns through a launcher registered with the fragment.
 * onProfileImageResult turns that result into either a posted update of the profile view or a top
 * snackbar. onStart also makes sure the activity's bottom bar is shown whenever this page starts.
 */
package com.gallabex.bianlao.page1

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.ui.DispatchRunnable
import com.github.dhaval2404.imagepicker.ImagePicker
import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R
import com.google.android.material.imageview.ShapeableImageView

class HomeFragment : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws, since it is lateinit.
     */
    lateinit var profileImage: ShapeableImageView

    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallbackAdapter(this, 0))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        profileImage = view.findViewById(R.id.profile_image)
        // 点击头像从相册选图
        profileImage.setOnClickListener {
            // Output is capped through compress(2000) and limited to 2000 by 2000 pixels. The
            // intent is handed to resultLauncher rather than started here, so the result comes
            // back through the registered callback.
            ImagePicker.with(this)
                .compress(2000)
                .maxResultSize(2000, 2000)
                .galleryOnly()
                .galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg"))
                .createIntent { intent -> resultLauncher.launch(intent) }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The cast throws if this fragment is hosted by any other activity.
        val activity = activity as MainActivity
        if (!activity.bottomBarVisible) {
            activity.showBottomBar()
        }
    }

    companion object {
        /**
         * A picked image goes into the profile view; a cancel or an error is shown at the top.
         */
        fun onProfileImageResult(fragment: HomeFragment, result: ActivityResult) {
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data?.data != null) {
                // post queues the update on the view's UI thread instead of running it inside this
                // callback.
                fragment.profileImage.post(DispatchRunnable(1, fragment.profileImage, data.data!!))
            } else {
                // Result code 64 takes its message from the "extra.error" extra, or "Unknown
                // Error!" when that is absent. Any other code, including OK without a uri, shows
                // "Task Cancelled".
                val message = if (result.resultCode == 64) data?.getStringExtra("extra.error") ?: "Unknown Error!" else "Task Cancelled"
                SnackbarUtils.showTopSnackbar(fragment.requireView(), message)
            }
        }
    }
}
