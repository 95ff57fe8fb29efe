package app.sequence

internal object NullCheck : (Any?) -> Boolean {
    override fun invoke(w: Any?): Boolean {
        return w == null
    }
}
