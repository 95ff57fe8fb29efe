// Stand-in for the billing service's pay page: it always answers unpaid and never writes "payed".
package billing

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class PayFragment : Fragment() {
    /** The purchase state this stand-in reports: never paid. */
    fun isPaid() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            id = android.R.id.text1
            gravity = Gravity.CENTER
            text = if (isPaid()) "已付费" else "未付费：此处没有支付服务"
        }
}
