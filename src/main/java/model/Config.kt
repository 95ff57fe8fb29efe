/*
 * Immutable picker settings, with an optional nested holder for the too-many-images text.
 */
package model

/**
 * Picker settings: single or multiple selection, how many images at most, and what to tell the user.
 */
class Config(val isSingleSelectMode: Boolean, val maxSize: Int, val messages: Messages?) {
    class Messages(val maxSizeMessage: String?)
}
