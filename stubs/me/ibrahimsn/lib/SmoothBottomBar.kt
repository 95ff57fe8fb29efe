// Stand-in for the SmoothBottomBar library view (me.ibrahimsn.lib): a plain bottom bar built on the
// app's BottomBarItem, BottomBarAccessHelper and BottomBarClickHandler, with only the members the app calls.
package me.ibrahimsn.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.ViewCompat
import app.bottombar.BottomBarAccessHelper
import app.bottombar.BottomBarClickHandler
import app.bottombar.BottomBarItem
import com.gallabex.bianlao.R

fun interface OnItemSelectedListener {
    fun onItemSelect(pos: Int): Boolean
}

class SmoothBottomBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val items: List<BottomBarItem>
    var onItemSelectedListener: OnItemSelectedListener? = null
    var itemActiveIndex = 0
        set(value) {
            field = value
            invalidate()
        }

    private val accessHelper: BottomBarAccessHelper
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    init {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.SmoothBottomBar)
        // Only the menu attribute is read; the library also takes colours, text size, corner
        // radius and indicator settings from the layout.
        val menuRes = styled.getResourceId(R.styleable.SmoothBottomBar_menu, 0)
        styled.recycle()
        // 菜单资源转成条目
        val menu = PopupMenu(context, null).apply { if (menuRes != 0) inflate(menuRes) }.menu
        items = (0 until menu.size()).map {
            val item = menu.getItem(it)
            BottomBarItem(item.title?.toString(), item.title?.toString(), item.icon)
        }
        setBackgroundColor(context.getColor(R.color.colorPrimary))
        accessHelper = BottomBarAccessHelper(this, items, BottomBarClickHandler(this))
        ViewCompat.setAccessibilityDelegate(this, accessHelper)
    }

    fun onClickAction(index: Int) {
        itemActiveIndex = index
        // The listener fires even when the active item is tapped again; the library sends that
        // case to its reselect listener instead.
        onItemSelectedListener?.onItemSelect(index)
        accessHelper.invalidateRoot()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && items.isNotEmpty() && width > 0) {
            onClickAction((event.x / (width / items.size)).toInt().coerceIn(0, items.size - 1))
        }
        return true
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean =
        accessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        val slot = width.toFloat() / items.size
        paint.textSize = height / 4f
        // Items are drawn as titles only; the library also draws each menu icon.
        items.forEachIndexed { index, item ->
            item.rect?.set(index * slot, 0f, (index + 1) * slot, height.toFloat())
            // 当前项用白底深色字，其余用主色底白字
            item.alpha = if (index == itemActiveIndex) 255 else 0
            if (index == itemActiveIndex) {
                paint.color = Color.WHITE
                canvas.drawRoundRect(item.rect!!, 12f, 12f, paint)
            }
            paint.color = if (index == itemActiveIndex) context.getColor(R.color.colorPrimary) else Color.WHITE
            canvas.drawText(item.title ?: "", item.rect!!.centerX(), height / 2f + paint.textSize / 3, paint)
        }
    }
}
