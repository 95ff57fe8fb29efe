/*
 * Holds one bar entry's text, icon and accessibility description, plus its mutable drawing
 * rectangle and alpha.
 */
package app.bottombar

import android.graphics.RectF
import android.graphics.drawable.Drawable

data class BottomBarItem(
    var title: String?, // 菜单项的标题
    val contentDescription: String?, // 菜单项的内容描述
    val icon: Drawable?, // 菜单项的图标
    var rect: RectF? = RectF(), // 菜单项的矩形区域
    var alpha: Int = 0 // 菜单项的透明度
)
