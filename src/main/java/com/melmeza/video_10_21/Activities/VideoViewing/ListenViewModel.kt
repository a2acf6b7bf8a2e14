/*
 * Fetches a License once, when the view model is created, on a background dispatcher, and posts it
 * into the response holder that BaseViewModel provides for observers.
 */
package com.melmeza.video_10_21.Activities.VideoViewing

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.melmeza.video_10_21.BaseViewModel
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Models.Licenses.License
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListenViewModel(
    app: Application,
    private val licenseRepository: LicenseRepository,
    defaultDispatcher:CoroutineDispatcher = Dispatchers.IO
): BaseViewModel<License>(app) {


    init {
        viewModelScope.launch(defaultDispatcher) {
            val response = licenseRepository.fetchLicense()
            // postValue is used because this runs off the main thread, on Dispatchers.IO by
            // default.
            get_response().postValue(response)
        }
    }

}
