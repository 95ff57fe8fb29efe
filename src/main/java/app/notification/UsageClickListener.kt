/*
 * Gates the image picker behind a usage counter that is shared through a Ref.IntRef and stored
 * under "usageCount" in prefs. With no uses left, it navigates to the pay fragment and rereads the
 * count. For a paid fragment it first writes "payed" as "0" into the PrefsCache preferences.
 * Otherwise it stores the count minus one, configures an ImagePickerHelper for gallery PNG or JPEG
 * images, and hands the resulting intent to the fragment's resultLauncher.
 */
package app.notification

import android.content.Context
import android.view.View
import android.content.SharedPreferences
import com.gallabex.bianlao.R
import com.gallabex.bianlao.page3.NotificationsFragment
import storage.PrefsCache
import app.imagepicker.ImagePickerHelper
import app.imagepicker.provider.ImageSource
import androidx.navigation.fragment.NavHostFragment.findNavController as navControllerFor
import kotlin.jvm.internal.Ref

class UsageClickListener(private val fragment: NotificationsFragment,
                         private val usageCount: Ref.IntRef,
                         private val prefs: SharedPreferences,
                         private val DEFAULT_USAGE_COUNT: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 检查使用次数
        if (fragment.isPaid) {
            if (usageCount.element <= 0) {
                prefs.edit().apply()
                val context = fragment.requireContext()
                if (!"0".isBlank()) {
                    // PrefsCache.preferences is created from the "default" file on first use and
                    // reused after that.
                    if (PrefsCache.preferences == null) {
                        PrefsCache.preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE)
                    }
                    val editor = PrefsCache.preferences!!.edit()
                    editor.putString("payed", "0")
                    // commit writes synchronously, so the flag is stored before navigation starts.
                    editor.commit()
                }
                navControllerFor(fragment).navigate(R.id.payFragment, null, null)
                // 重定向后重新读取使用次数
                usageCount.element = prefs.getInt("usageCount", DEFAULT_USAGE_COUNT)

                return // 提前返回避免后续操作
            }
        } else if (usageCount.element <= 0) {
            // 没有使用次数，跳转到支付页面
            navControllerFor(fragment).navigate(R.id.payFragment, null, null)

            // 重新读取使用次数
            usageCount.element = prefs.getInt("usageCount", DEFAULT_USAGE_COUNT)
            return
        }
        // 更新使用次数
        prefs.edit().apply {
            // This writes the decremented value without touching usageCount.element. The reread at
            // the end of onClick picks it up: a stored 3 becomes 2, and element then becomes 2.
            putInt("usageCount", usageCount.element - 1)
            apply()
        }

        // 启动图片选择器
        val picker = ImagePickerHelper(fragment).apply {
            // The limit is 2,048,000 bytes.
            maxFileSize = 2000 * 1024L // 2000KB
            maxWidth = 2000 // 2000 图片最大宽度
            maxHeight = 2000 // 2000 图片最大高度
            imageProvider = ImageSource.GALLERY
            mimeTypes = arrayOf("image/png", "image/jpg", "image/jpeg")
        }

        picker.pickImage { intent ->
            fragment.resultLauncher.launch(intent)
        }

        // 重新读取最新的使用次数
        usageCount.element = prefs.getInt("usageCount", DEFAULT_USAGE_COUNT)
    }
}
