/*
 * Click handler whose integer action picks what a click does: for 0 it navigates the host fragment
 * to the agreement destination, and for any other value it calls the page's uploadImg function in
 * the fragment's WebView.
 */
package app.dashboard.webview

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.bianlao.R
import com.gallabex.bianlao.page2.SettingFragment
import com.gallabex.muban.page2.ZhezhaoFragment

class ClickActionListener(val fragment: Fragment, val action: Int) : View.OnClickListener {
  override fun onClick(view: View?) {
    when (action) {
      // The cast must match the action, or it throws ClassCastException: 0 needs a SettingFragment
      // and every other value needs a ZhezhaoFragment.
      0 -> openAgreement(fragment as SettingFragment)
      else -> uploadImage(fragment as ZhezhaoFragment)
    }
  }

  private fun openAgreement(fragment: SettingFragment) {
    val bundle = Bundle().apply {
      putString("canshu", "xieyi")
    }

    fragment.findNavController().navigate(
      R.id.yinsiFragment,
      bundle,
      null,
    )
  }

  private fun uploadImage(fragment: ZhezhaoFragment) {
    fragment.webView.evaluateJavascript(
      "javascript:uploadImg()",
      null
    )
  }
}
