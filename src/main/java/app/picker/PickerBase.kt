/*
 * Open base class that keeps the ImagePickerActivity that subclasses work against.
 */
package app.picker

import com.github.dhaval2404.imagepicker.ImagePickerActivity

open class PickerBase(val activity: ImagePickerActivity)
