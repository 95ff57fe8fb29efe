/*
 * mapNotNull transforms each element, then keeps only results for which NullCheck is false, so
 * nulls are dropped. toArrayList copies a sequence eagerly, in iteration order.
 */
package app.sequence

object SequenceUtils {
    // 获取非null的集合
    @Suppress("UNCHECKED_CAST")
    fun SortedSequence<Any>.mapNotNull(transform: (Any) -> Any?): Sequence<Any> {
        return FilteringSequence(TransformingSequence(this, transform), false, NullCheck) as Sequence<Any>
    }

    // 将序列中的元素收集到 ArrayList
    fun <T> Sequence<T>.toArrayList(): ArrayList<T> {
        val list = arrayListOf<T>()
        for (element in this) { list.add(element) }
        return list
    }
}
