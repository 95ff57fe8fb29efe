/*
 * Gives image picker adapters the activity as a Context and one LayoutInflater built from it,
 * which subclasses such as FolderAdapter use to inflate item views.
 */
package imagepicker

import android.content.Context
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * 适配器基类
 */
abstract class PickerBaseAdapter<T : RecyclerView.ViewHolder>
constructor(activity: FragmentActivity) :
    RecyclerView.Adapter<T>() {
    val context: Context = activity
    val inflater: LayoutInflater = LayoutInflater.from(activity)
}
