/*
 * Names the places an image may come from: gallery, camera, or both.
 */
package app.imagepicker.provider

enum class ImageSource {
    GALLERY, CAMERA, BOTH
}
