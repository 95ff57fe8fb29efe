/*
 * Animation listener that sets the given view to GONE when the animation ends. It ignores start
 * and repeat events, and a null view throws at the end.
 */
package com.gallabex.muban.page1

import android.view.View
import android.view.animation.Animation

internal class HideOnAnimationEndListener(private val view: View?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        // 动画开始时不需要处理
    }

    override fun onAnimationEnd(animation: Animation?) {
        // 动画结束时隐藏 View
        view!!.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // 不需要重复动画的处理
    }
}
