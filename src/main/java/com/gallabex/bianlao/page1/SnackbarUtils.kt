/*
 * Builds and shows a Snackbar pinned to the top of the screen. It walks up the view tree from the
 * given view to pick a parent, creates the snackbar there, switches its gravity to top with no top
 * margin, and applies resource colors to the background and message text. It returns the shown
 * snackbar.
 */
package com.gallabex.bianlao.page1

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.gallabex.bianlao.R

import androidx.core.content.ContextCompat

object SnackbarUtils {
    /**
     * Shows a snackbar pinned to the top of a parent found from view. The default duration
     * equals Snackbar.LENGTH_LONG. Throws IllegalArgumentException if no CoordinatorLayout or
     * FrameLayout is at or above view.
     */
    fun showTopSnackbar(
        view: View,
        message: String,
        duration: Int = Snackbar.LENGTH_LONG,
        backgroundColor: Int = R.color.colorPrimary,
        textColor: Int = android.R.color.white
    ): Snackbar {
        // 1. 尝试找 CoordinatorLayout 或 content 区域
        var parentView: ViewGroup? = null
        var current: View? = view
        // The walk stops at the first CoordinatorLayout or at the FrameLayout with the content id.
        // Any other FrameLayout is stored and a later one replaces it, so the fallback is the
        // highest such frame reached.
        while (current != null) {
            if (current is CoordinatorLayout) {
                parentView = current
                break
            }
            if (current is FrameLayout) {
                if (current.id == android.R.id.content) {
                    parentView = current
                    break
                }
                // 备用：记下最近的 FrameLayout
                parentView = current
            }
            // The walk ends when the parent isn't a View, as at the top of the hierarchy.
            current = current.parent as? View
        }

        if (parentView == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }

        // 2. 定制 Snackbar
        val snackbar = Snackbar.make(parentView, message, duration)
        // This cast expects Snackbar's default layout, whose first child is a
        // SnackbarContentLayout.
        val snackbarContentLayout = (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout

        val snackbarView = snackbar.view
        val layoutParams = snackbarView.layoutParams as ViewGroup.MarginLayoutParams
        // The params class follows the snackbar's parent, and the else cast throws
        // ClassCastException for any other parent type.
        if (layoutParams is CoordinatorLayout.LayoutParams) layoutParams.gravity = Gravity.TOP // 切换到顶部
        else (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
        layoutParams.topMargin = 0
        snackbarView.layoutParams = layoutParams

        // 设置样式
        snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, backgroundColor))
        // Both colors are resource ids resolved through the view's context, so a raw ARGB value
        // passed as either color parameter fails to resolve.
        snackbarContentLayout.messageView.setTextColor(ContextCompat.getColor(view.context, textColor))

        // 显示控制
        snackbar.show()

        return snackbar
    }
}
