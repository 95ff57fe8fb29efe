/*
 * Handles the image picker's activity result for the notifications fragment. On success it shows
 * the fragment's spinner and runs pickedImageJob on an IO coroutine with the picked URI and a
 * ShangseNavigator. On the picker's error code it toasts the error extra; any other result toasts
 * a cancellation.
 */
package app.notification

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.gallabex.bianlao.page3.NotificationsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import imagejob.pickedImageJob

class ResultCallback(private val fragment: NotificationsFragment) : ActivityResultCallback<ActivityResult> {
    // 处理返回结果
    override fun onActivityResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data

        if (resultCode == Activity.RESULT_OK) {
            val imageUri = data?.data
            // An OK result must carry a data URI, because the !! throws before the spinner is
            // shown if it does not.
            val navigator = NotificationsFragment.ShangseNavigator(imageUri!!, fragment)
            // 显示加载动画
            fragment.spinKitView.visibility = View.VISIBLE
            CoroutineScope(Dispatchers.IO).launch { pickedImageJob(fragment, imageUri, fragment.spinKitView, navigator) }
        } else if (resultCode == 64) { // 图片选择器返回的错误结果码
            val mError = data?.getStringExtra("extra.error")
            Toast.makeText(fragment.requireContext(), mError ?: "Unknown Error!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(fragment.requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }
}
