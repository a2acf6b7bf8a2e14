/*
 * Keeps the settings screen state in one StateFlow of SettingsUiData, fed by collectors started in
 * init on the theme, microphone and license flows for the life of the view model. User actions
 * either write preferences through the repository or set one-shot fields, displayMessage and
 * uiEvent, which the screen clears through messageShown and uiEventHandled after acting on them.
 * The local recording path checks the license, may request beta access and force a license
 * refetch, and ends in a message or an event.
 */
package com.melmeza.video_10_21.Fragments.Settings

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import arrow.core.Some
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.Analytics
import com.parse.ParseUser
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class SettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val licenseRepository: LicenseRepository,
    private val videoRepository: VideoRepository,
    private val analytics: Analytics
) : ViewModel() {
    /**
     * All changes go through update, which applies each copy atomically, so the collectors and the
     * actions do not overwrite each other's fields.
     */
    private val _uiData = MutableStateFlow(SettingsUiData())
    val uiData: StateFlow<SettingsUiData> = _uiData

    init {
        userPreferencesRepository.theme.onEach { themePref ->
            _uiData.update { it.copy(themePref = themePref) }
        }.launchIn(viewModelScope)

        userPreferencesRepository.microphoneActive
            .onEach { micActive ->
                _uiData.update { it.copy(micMuted = !micActive) }
            }.launchIn(viewModelScope)

        // A null license both logs LICENSE_ISSUE and leaves enhanced logging off, because the
        // check and the state update are separate steps on the same emission.
        licenseRepository.getUserLicense()
            .onEach {
                if (it == null) {
                    analytics.logEvent("LICENSE_ISSUE", listOf("Issue" to "License was null"))
                }
            }
            .onEach { license ->
                _uiData.update { it.copy(enhancedLoggingIsEnabled = license?.enhancedLoggingIsEnabled() ?: false) }
            }
            .launchIn(viewModelScope)
    }

    fun navigateToLocalRecording() {
        // canNavigate is true only while the check below runs, and every branch sets it back to
        // false.
        _uiData.update {
            it.copy(canNavigate = true)
        }
        viewModelScope.launch {
            val license = licenseRepository.getUserLicense().firstOrNull()
            // Branch order matters: a missing or free license gets the call to action first, and a
            // license with hasSynologyIp gets the on-prem error even if on-device recording is
            // enabled.
            if(license == null || license.isFreeUser()) {
                _uiData.update { it.copy(canNavigate = false, displayMessage = R.string.free_user_call_to_action_local_recording) }
            } else if (license.hasSynologyIp()) {
                _uiData.update { data -> data.copy(canNavigate = false, uiEvent = SettingsUiEvent.OnPremUserError) }
            } else if (license.onDeviceRecordingIsEnabled()) {
                _uiData.update { data -> data.copy(canNavigate = false, uiEvent = SettingsUiEvent.BetaOverlay) }
            } else {
                // Request beta access, then refetch the license to see whether it was granted
                val user = ParseUser.getCurrentUser()
                val response = videoRepository.requestAccessToLocalRecordingBeta(
                    Build.MODEL,
                    user.sessionToken,
                    user.objectId,
                    user.email
                )

                // A Some response holds an error, which is only logged here; the isEmpty check
                // below still treats it as failure.
                if (response is Some) {
                    Timber.e(response.value.developerMessage)
                }
                // Access counts only when the forced refetch returns a license with on-device
                // recording enabled. A None result or a null license counts as no access. For
                // example, if the request returns no error but the refetched license lacks the
                // flag, hd_request_fail is shown.
                val hdBetaAccess = when (val fetched = licenseRepository.fetchLicense(true)) {
                    is Some -> fetched.value?.onDeviceRecordingIsEnabled() == true
                    else -> false
                }
                if (hdBetaAccess && response.isEmpty()) {
                    _uiData.update { data -> data.copy(canNavigate = false, uiEvent = SettingsUiEvent.BetaOverlay) }
                } else {
                    _uiData.update { it.copy(canNavigate = false, displayMessage = R.string.hd_request_fail) }
                }
            }
        }
    }

    /**
     * Replaces the overlay event with the navigation event once the user accepts the beta.
     */
    fun betaAcknowledged() {
        _uiData.update { data ->
            data.copy(uiEvent = SettingsUiEvent.NavigateToLocalRecording)
        }
    }

    /**
     * Preferences are cleared before the license is removed, in sequence within one coroutine.
     * Sign out ends the task, and this view model with it, so the clearing is not cancelled.
     */
    fun clearData() = viewModelScope.launch(NonCancellable) {
        userPreferencesRepository.clearPreferences()
        licenseRepository.removeLicense()
    }

    /**
     * enabled means muted, so the stored microphone-active value is its negation. Without the mute
     * flag, micMuted is forced false and a call to action is shown.
     */
    fun toggleMute(enabled: Boolean) {
        viewModelScope.launch {
            val license = licenseRepository.getUserLicense().firstOrNull()
            if (license != null && license.muteFeatureFlagIsEnabled()) {
                userPreferencesRepository.updateMicrophoneActive(!enabled)
            } else {
                _uiData.update { it.copy(micMuted = false, displayMessage = R.string.free_user_call_to_action_mute) }
            }
        }
    }

    fun updateTheme(themePref: String) {
        viewModelScope.launch {
            userPreferencesRepository.updateThemePreference(themePref)
        }
    }

    /**
     * Clears the one-shot message so that re-collecting the state does not show it again.
     */
    fun messageShown() {
        _uiData.update {
            it.copy(displayMessage = null)
        }
    }

    fun uiEventHandled() {
        _uiData.update {
            it.copy(uiEvent = null)
        }
    }
}
