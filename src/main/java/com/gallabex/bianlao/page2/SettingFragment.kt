/*
 * Shows the settings screen. onCreateView inflates the layout and gives the three cards and the
 * close button click listeners, each of which receives this fragment and a number. onStart hides
 * the activity's bottom bar whenever the fragment starts.
 */
package com.gallabex.bianlao.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import cardclick.CloseClickListener

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import app.dashboard.webview.ClickActionListener

class SettingFragment : Fragment() {

    private lateinit var xieyiCardView: CardView  //承载了协议的卡片
    private lateinit var yinsiCardView: CardView  //承载了隐私的卡片
    private lateinit var fankuiCardView: CardView  //承载了反馈的卡片

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        yinsiCardView = view.findViewById(R.id.yinsi_card)
        xieyiCardView = view.findViewById(R.id.xieyi_card)
        fankuiCardView = view.findViewById(R.id.fankui_card)

        // Three of the four listeners are CloseClickListener instances told apart only by their
        // number; xieyiCardView alone uses ClickActionListener.
        yinsiCardView.setOnClickListener(CloseClickListener(this, 2))
        xieyiCardView.setOnClickListener(ClickActionListener(this, 0))
        fankuiCardView.setOnClickListener(CloseClickListener(this, 4))

        val closeButton: Button = view.findViewById(R.id.third_close_button2)
        closeButton.setOnClickListener(CloseClickListener(this, 3))

        return view
    }


    /**
     * Only calls super, so all setup happens in onCreateView and onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The cast throws if the host isn't MainActivity. DashboardFragment's onStart shows the bar
     * again only when it finds it hidden.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomBar()  // 隐藏BottomBar
    }

}
