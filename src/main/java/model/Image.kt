package model

/**
 * An image on the device, known by its file path.
 */
data class Image(val path: String)
