/*
 * Routes two kinds of callback through one untyped target. As an OkHttp EventListener.Factory it
 * hands back the target itself, and as an Activity Result callback it dispatches on kind. Kind 0
 * forwards the result to HomeFragment's static handler. Any other kind treats the target as a
 * FourFragment: a non-OK result shows a toast, and an OK one shows the spinner and starts
 * pickedImageJob on the IO dispatcher with an UploadResultHandler.
 */
package com.gallabex.bianlao.page1

import okhttp3.Call
import okhttp3.EventListener

import android.app.Activity
import android.view.View
import android.widget.Toast

import com.gallabex.muban.page3.FourFragment

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import imagejob.pickedImageJob

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResultCallbackAdapter(val target: Any, val kind: Int) :
    ActivityResultCallback<ActivityResult>, EventListener.Factory {
    /**
     * target must implement EventListener, or this cast throws.
     */
    override fun create(call: Call): EventListener {
        // Every call gets the same target object, so one listener instance sees the events of all
        // calls made through this factory.
        return target as EventListener
    }

    override fun onActivityResult(result: ActivityResult) {
        // kind 0 expects a HomeFragment target, any other value a FourFragment, or the casts throw.
        when (kind) {
            0 -> HomeFragment.onProfileImageResult(target as HomeFragment, result)
            else -> {
                val fragment = target as FourFragment
                val resultCode = result.resultCode
                val data = result.data
                if (resultCode != Activity.RESULT_OK) {
                    val context = fragment.requireContext()
                    // 64：选择器返回的错误码，错误信息在 "extra.error" 中
                    val toast = if (resultCode != 64) {
                        Toast.makeText(context, "Task Cancelled", Toast.LENGTH_SHORT)
                    } else {
                        Toast.makeText(
                            context,
                            data?.getStringExtra("extra.error") ?: "Unknown Error!",
                            Toast.LENGTH_SHORT
                        )
                    }
                    toast.show()
                } else {
                    // An OK result with no Intent, or with no uri, throws NullPointerException
                    // here.
                    val uri = data?.data!!
                    val handler = FourFragment.UploadResultHandler(uri, fragment)
                    // The spinner is shown on the callback's thread before the background job
                    // starts, and the job receives both the spinner and the handler.
                    fragment.spinKit.visibility = View.VISIBLE
                    CoroutineScope(Dispatchers.IO).launch { pickedImageJob(fragment, uri, fragment.spinKit, handler) }
                }
            }
        }
    }
}
