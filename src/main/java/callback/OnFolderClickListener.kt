/*
 * Callback handed an ImageFolder when one is chosen.
 */
package callback

import model.ImageFolder

interface OnFolderClickListener {
    fun onFolderSelected(folder: ImageFolder)
}
