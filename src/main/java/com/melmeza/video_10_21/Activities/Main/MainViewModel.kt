/*
 * Runs license and preference work in viewModelScope coroutines for MainActivity, which fetches
 * the license on each resume and clears stored data when the login is incomplete.
 */
package com.melmeza.video_10_21.Activities.Main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel(
    private val licenseRepository: LicenseRepository,
    private val userPreferencesRepository: UserPreferencesRepository
): ViewModel() {

    fun fetchLicense(): Job = viewModelScope.launch {
        licenseRepository.fetchLicense()
    }

    fun clearData(): Job = viewModelScope.launch {
        // Both steps run in sequence in one coroutine, preferences first.
        userPreferencesRepository.clearPreferences()
        licenseRepository.removeLicense()
    }
}
