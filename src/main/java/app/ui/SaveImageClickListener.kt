/*
 * Handles the bottom sheet's save button: passes the hit-test result's extra string to
 * showBase64Image, then closes the sheet.
 */
package app.ui

import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gallabex.muban.page1.TouxiangFragment

class SaveImageClickListener(private val fragment:TouxiangFragment,private val result:WebView.HitTestResult,private val dialog:BottomSheetDialog):View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showBase64Image(result.extra)
        dialog.dismiss()
    }
}
