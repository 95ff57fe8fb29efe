/*
 * Binds each entry of the items list to an inflated item_font_card view. Each card gets the font
 * name, a match score whose number is shown in red, an image that Glide loads from the item's URL,
 * and a DispatchClickListener for taps. The adapter keeps the list by reference, so getItemCount
 * reports the list's current size. Callers must use RecyclerView's notify methods after they
 * change the list.
 */
package com.gallabex.muban.page1

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gallabex.bianlao.R

import app.ui.DispatchClickListener

// 自定义Adapter
class FontAdapter(val items: ArrayList<ShangseFragment.FontItem>) :
    RecyclerView.Adapter<FontAdapter.FontViewHolder>() {

    /**
     * Finds the three child views once per inflated card, so binding a recycled card needs no more
     * lookups.
     */
    class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fontNameText: TextView = itemView.findViewById(R.id.fontName)
        val fontImage: ImageView = itemView.findViewById(R.id.fontImage)
        val matchPercentText: TextView = itemView.findViewById(R.id.matchPercentage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_font_card, parent, false)
        return FontViewHolder(view)
    }

    // 在 FontAdapter 中的 onBindViewHolder 方法
    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        val item = items[position]

        holder.fontNameText.text = item.fontName

        // 显示匹配度百分比
        val matchText = "匹配度 ${String.format("%.2f%%", item.match)}"
        // 匹配度 plus the space after it is four characters, so the span starting at index 4 colors
        // only the number. For example, a match of 87.5 gives 匹配度 87.50%, with 87.50% in red.
        val spannable = SpannableString(matchText).apply {
            setSpan(
                ForegroundColorSpan(Color.RED),
                4, // 数字开始位置
                matchText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        holder.matchPercentText.text = spannable

        // 直接用 Glide 加载字体图片
        val imgUrl = item.imageUrl
        // 使用上下文获取 Glide 实例
        Glide.with(holder.itemView.context).load(imgUrl).into(holder.fontImage)
        Log.d("ziti", imgUrl)

        // A new listener is set on every bind, replacing the one left from the card's previous
        // item.
        holder.itemView.setOnClickListener(DispatchClickListener(0, holder, item))
    }

    override fun getItemCount(): Int = items.size
}
