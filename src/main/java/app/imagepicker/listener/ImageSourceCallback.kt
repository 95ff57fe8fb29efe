/*
 * Generic one-method callback through which one chosen value of type T is delivered.
 */
package app.imagepicker.listener

interface ImageSourceCallback<T> {
    /** null when the choice was cancelled. */
    fun onSourceSelected(source: T?)
}
