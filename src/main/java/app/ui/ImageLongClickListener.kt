/*
 * On a long press in the WebView, opens a bottom sheet with a save button when the touched element
 * is an image, wiring that button to SaveImageClickListener.
 */
package app.ui

import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gallabex.bianlao.R
import com.gallabex.muban.page1.TouxiangFragment

class ImageLongClickListener(private val webView:WebView,private val fragment:TouxiangFragment):View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean{
        val result = webView.hitTestResult

        // Returning true consumes the long press; for non-image targets false lets the view's
        // default handling run.
        return if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val dialog = BottomSheetDialog(fragment.requireContext())
            val sheetView = fragment.layoutInflater.inflate(R.layout.bottom_sheet_layout, null)
            dialog.setContentView(sheetView)
            dialog.show()

            val saveButton = sheetView.findViewById<Button>(R.id.saveImageButton)
            saveButton.setOnClickListener(SaveImageClickListener(fragment, result, dialog))
            true
        } else {
            false
        }
    }
}
