/*
 * A predicate object that returns true only for null, usable as a filter function.
 */
package app.sequence

internal object NullCheck : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return value == null
    }
}
