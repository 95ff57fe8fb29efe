/*
 * Starts a 300 ms fade of the mask from fully opaque to fully transparent, with the end listener
 * attached before the animation starts.
 */
package com.gallabex.muban.page1

import android.view.View
import android.view.animation.AlphaAnimation

/**
 * Fades the mask out; HideOnAnimationEndListener then removes it.
 */
class HideMaskRunnable(private val mask: View) : Runnable {
    override fun run() {
        val fadeOut = AlphaAnimation(1f, 0f).apply { duration = 300 }
        fadeOut.setAnimationListener(HideOnAnimationEndListener(mask))
        mask.startAnimation(fadeOut)
    }
}
