/*
 * Named group of images; the list may hold null entries.
 */
package model

data class ImageFolder(val name: String, val images: ArrayList<Image?>)
