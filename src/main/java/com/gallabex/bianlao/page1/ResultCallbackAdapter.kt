package com.gallabex.bianlao.page1

import a7.d_2
import a7.o_2
import a7.o_2.c_2

import android.app.Activity
import android.view.View
import android.widget.Toast

import com.gallabex.muban.page3.FourFragment

import e.a_2
import e.b_2

import imagejob.PickedImageJob

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResultCallbackAdapter(val target: Any, val kind: Int) :
    b_2<Any?>, c_2 {
    /**
     * target must implement o_2, or this cast throws.
     */
    override fun create(d: d_2): o_2 {
        return target as o_2
    }

    override fun a(o: Any?) {
        // kind 0 expects a HomeFragment target, any other value a FourFragment. o must be an a_2,
        // or the casts throw.
        when (kind) {
            0 -> HomeFragment.onProfileImageResult(target as HomeFragment, o as a_2)
            else -> {
                val fragment = target as FourFragment
                val result = o as a_2
                val resultCode = result.b
                val data = result.c
                // Any code other than RESULT_OK or 64 shows "Task Cancelled".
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
                    // A successful result must carry a data URI, or the !! throws.
                    val uri = data?.data!!
                    FourFragment.PickedImage(uri, fragment)
                    // The spinner is shown before PickedImageJob starts on Dispatchers.IO.
                    fragment.spinKitView.visibility = View.VISIBLE
                    CoroutineScope(Dispatchers.IO).launch(block = PickedImageJob(fragment, null))
                }
            }
        }
    }
}
