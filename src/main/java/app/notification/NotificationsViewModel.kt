/*
 * Holds one fixed text as read-only LiveData. The value is set at construction and never changed
 * here.
 */
package app.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {
    val text: LiveData<String> = MutableLiveData("This is notifications Fragment")
}
