/*
 * Single-method callback that takes a URL string once one is available.
 */
package imageviewer

/**
 * Gets the result image URL a web page hands back.
 */
interface ImageUrlReceiver {
    fun onUrlReceived(url: String)
}
