package com.gallabex.bianlao.page1

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.snackbar.SnackbarManager
import com.gallabex.bianlao.R

import d0.a_2

object SnackbarUtils {
    /**
     * Shows a snackbar pinned to the top of a parent found from view. The default duration 0
     * equals Snackbar.LENGTH_LONG. Throws IllegalArgumentException if no CoordinatorLayout or
     * FrameLayout is at or above view.
     */
    fun showTopSnackbar(
        view: View,
        message: String,
        duration: Int = 0,
        backgroundColor: Int = R.color.colorPrimary,
        textColor: Int = android.R.color.white
    ): Snackbar {
        // 1. 尝试找 CoordinatorLayout 或 content 区域
        var parentView: ViewGroup? = null
        var current: View? = view
        // The walk starts at view itself. It stops at the first CoordinatorLayout or the content
        // frame.
        while (current != null) {
            if (current is CoordinatorLayout) {
                parentView = current
                break
            }
            // Walking continues past other FrameLayouts and overwrites this each time. If neither
            // stop is found, the outermost FrameLayout is used.
            if (current is FrameLayout) {
                if (current.id == android.R.id.content) {
                    parentView = current
                    break
                }
                // 备用：记下最近的 FrameLayout
                parentView = current
            }
            current = current.parent as? View
        }

        if (parentView == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }

        // 2. 定制 Snackbar
        val context = parentView.context
        val inflater = LayoutInflater.from(context)

        val attrs = context.obtainStyledAttributes(Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS)

        val backgroundOverlayColorAlpha = attrs.getResourceId(0, -1)
        val animationMode = attrs.getResourceId(1, -1)
        // Both ids are read before this; the TypedArray must not be used after recycling.
        attrs.recycle()

        // The mtrl layout is used only when both style attributes resolve; if either is missing,
        // the design layout is used.
        val layoutRes = if (backgroundOverlayColorAlpha != -1 && animationMode != -1) {
            R.layout.mtrl_layout_snackbar_include
        } else {
            R.layout.design_layout_snackbar_include
        }
        // Inflated against parentView to get matching layout params, but not attached here.
        val snackbarContentLayout = inflater.inflate(layoutRes, parentView, false) as SnackbarContentLayout

        // The content layout is passed both as the content view and as its content-view callback.
        val snackbar = Snackbar(context, parentView, snackbarContentLayout, snackbarContentLayout)
        snackbar.setText(message)
        snackbar.duration = duration

        val snackbarView = snackbar.view
        val layoutParams = snackbarView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.TOP // 切换到顶部
        layoutParams.topMargin = 0
        snackbarView.layoutParams = layoutParams

        // 设置样式
        snackbar.view.setBackgroundColor(a_2.b(view.context, backgroundColor))
        snackbarContentLayout.messageView.setTextColor(a_2.b(view.context, textColor))

        // 显示控制
        val manager = SnackbarManager.getInstance()
        val showDuration = snackbar.duration
        val callback = snackbar.managerCallback
        // The manager's current and next records are only read or changed while holding this lock.
        synchronized(manager.lock) {
            // Already showing: update its duration and drop the pending timeout so the new
            // duration counts from now.
            if (manager.isCurrentSnackbarLocked(callback)) {
                val currentRecord = manager.currentSnackbar
                currentRecord.duration = showDuration
                manager.handler.removeCallbacksAndMessages(currentRecord)
                manager.scheduleTimeoutLocked(manager.currentSnackbar)
            } else {
                val next = manager.nextSnackbar
                // Same snackbar already queued, matched by identity: only its duration is updated.
                if (next != null && callback != null && next.callback.get() === callback) {
                    manager.nextSnackbar.duration = showDuration
                } else {
                    manager.nextSnackbar = SnackbarManager.SnackbarRecord(showDuration, callback)
                }
                val currentRecord = manager.currentSnackbar
                // 4：因连续显示而被替换的消失事件
                if (currentRecord == null || !manager.cancelSnackbarLocked(currentRecord, 4)) {
                    // With nothing current, or the current one not cancelled, the queued record is
                    // promoted and shown at once.
                    manager.currentSnackbar = null
                    val nextRecord = manager.nextSnackbar
                    if (nextRecord != null) {
                        manager.currentSnackbar = nextRecord
                        manager.nextSnackbar = null
                        val nextCallback = nextRecord.callback.get()
                        if (nextCallback != null) {
                            nextCallback.show()
                        } else {
                            // Its callback is gone, so nothing is shown and the slot stays empty.
                            manager.currentSnackbar = null
                        }
                    }
                }
            }
        }

        return snackbar
    }
}
