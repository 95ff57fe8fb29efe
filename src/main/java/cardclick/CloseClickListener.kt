/*
 * Click handler whose action depends on kind. Kinds 2 and 4 go to the same destination and differ
 * only in the value under the "canshu" argument. Every other kind, not just 3, pops the back
 * stack.
 */
package cardclick

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.bianlao.R

/**
 * Kind 2 opens the privacy page and kind 4 the feedback page, both from the settings page; kind 3
 * goes back to the page before.
 */
class CloseClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            2 -> openDocument("yinsi")
            4 -> openDocument("fankui")
            else -> fragment.findNavController().popBackStack()
        }
    }

    /**
     * Navigates with null NavOptions, so no extra navigation options are applied.
     */
    private fun openDocument(canshu: String) {
        val bundle = Bundle().apply { putString("canshu", canshu) }
        fragment.findNavController().navigate(R.id.yinsiFragment, bundle, null)
    }
}
