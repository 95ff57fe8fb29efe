/*
 * Shows a reply on the UI thread as markdown that embeds the image URL above the text, then hides
 * the loading views and reveals the markdown view.
 */
package app.ui

import android.view.View
import com.gallabex.muban.page1.PigaiFragment

class MarkdownResponseRunnable(private val fragment:PigaiFragment,private val imageUrl:String,private val text:String):Runnable {
    override fun run() {
        val markdown = "![User Image]($imageUrl)\n\n$text"
        fragment.markdownView.markdownString = markdown

        fragment.loadingIndicator.visibility = View.GONE
        fragment.loadingText.visibility = View.GONE
        fragment.markdownView.visibility = View.VISIBLE
    }
}
