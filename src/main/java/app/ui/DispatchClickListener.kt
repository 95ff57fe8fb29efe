/*
 * Routes a view click to one of three actions chosen by the type code, casting thisRef and item to
 * the types that branch expects, so a mismatched pair throws ClassCastException. Type 0 copies a
 * font name to the clipboard, type 1 saves an image from the viewer, and every other code forwards
 * a folder to the adapter's listener.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.gallabex.muban.page1.FontAdapter
import com.gallabex.muban.page1.ShangseFragment.FontItem
import imagepicker.FolderAdapter
import model.ImageFolder
import imageviewer.ImageViewerFragment
import imageviewer.SaveImageAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// One listener serving several click handlers, selected by type
class DispatchClickListener(private val type:Int,private val thisRef:Any,private val item:Any): View.OnClickListener {
    override fun onClick(v: View?) {
        when(type){
            0-> {
                val vh = thisRef as FontAdapter.FontViewHolder
                val item = item as FontItem

                val context = vh.itemView.context
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("font_url", item.fontName)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(
                    vh.itemView.context,
                    "字体名称已复制到剪切板",
                    Toast.LENGTH_LONG
                ).show()
            }
            1-> {
                val thisRef = thisRef as ImageViewerFragment
                val item = item as String

                // Below Android 10, saving needs WRITE_EXTERNAL_STORAGE; without it this click
                // only requests the permission with request code 100 and saves nothing.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(thisRef.requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    thisRef.requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                } else {
                    // The save runs on the IO dispatcher in a fresh CoroutineScope, off the main
                    // thread and not cancelled with the fragment.
                    CoroutineScope(Dispatchers.IO).launch {
                        SaveImageAction(thisRef, item).run()
                    }
                }
            }
            else-> {
                val thisRef = thisRef as FolderAdapter
                val item = item as ImageFolder

                thisRef.listener.onFolderSelected(item)
            }
        }
    }
}
