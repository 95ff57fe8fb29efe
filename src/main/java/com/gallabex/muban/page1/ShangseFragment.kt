/*
 * Parses a JSON string from the "shuju" argument into a list of font entries, shows them in a
 * RecyclerView, and uses the first text as the toolbar title. Each entry pairs a font name and id
 * with a match percentage and a preview image URL built from that text. onCreateView only inflates
 * the layout, and all parsing happens in onViewCreated.
 */
package com.gallabex.muban.page1

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gallabex.bianlao.MainActivity
import com.gallabex.bianlao.R

import org.json.JSONArray
import org.json.JSONObject

import per.goweii.actionbarex.common.ActionBarCommon

class ShangseFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
// 获取字体JSON
        val shuju = arguments?.getString("shuju")
        Log.d("ziti", shuju.toString())

// 字体选项
        val json = JSONObject(shuju)
        val classificationArray: JSONArray = json.getJSONArray("classification")

// 文字
        val txtsArray: JSONArray = json.getJSONArray("txts")
        // Only the first element of "txts" is used; an empty array gives an empty title and an
        // empty title query value.
        val txt = if (txtsArray.length() > 0) txtsArray.getString(0) else "" // 确保有至少一个文本

        val toolbar: ActionBarCommon = view.findViewById(R.id.simple_action_bar_5)
        toolbar.titleTextView.text =  txt
// RecyclerView 初始化
        val fontList = arrayListOf<FontItem>()

        // "classification" is an array of arrays, and every inner object becomes one FontItem,
        // flattened in order, so [[a,b],[c]] gives a, b, c.
        for (i in 0 until classificationArray.length()) {
            val classification: JSONArray = classificationArray.getJSONArray(i)
            for (j in 0 until classification.length()) {
                val fontObj = classification.getJSONObject(j)
                val fontName = fontObj.getString("font_name")
                val downId = fontObj.getString("downid")
                // The score is shifted by one and then scaled, so -0.25 becomes 75.0 and 0.0
                // becomes 100.0.
                val match = (fontObj.getDouble("match") + 1.0) * 100 // 加一并转为百分比

// 拼接图片URL
                val imageUrl = "https://fontdemo1.chinaz.net/tools/ajax.ashx?action=getfontlistpic&title=${Uri.encode(txt)}&downid=$downId"
                fontList.add(FontItem(fontName,     imageUrl, match,txt,downId))
            }
        }
        val adapter = FontAdapter(fontList)
        recyclerView = view.findViewById(R.id.fontsRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shangse, container, false)
    }
    /**
     * One row for FontAdapter; txt repeats the shared title on every item.
     */
    data class FontItem(
        val fontName: String,
        val imageUrl: String,

        val match: Double,
        val txt: String,
        val downId: String
    )
    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")

        // 隐藏 bottom_navbar
        (activity as MainActivity).hideBottomBar()
    }



}
