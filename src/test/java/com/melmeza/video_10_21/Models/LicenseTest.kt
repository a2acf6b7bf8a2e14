/*
 * Parses licences from API-shaped JSON with Gson and checks what License derives from them: which
 * channel it uses, how the channel number is formatted, which feature flags are on, and whether
 * the licence can record on the device. The tests also check that a License survives a Parcel
 * round trip and can be put in an Intent extra. Each test builds its licence through the one
 * license(json) helper.
 */
package com.melmeza.video_10_21.Models

import android.content.Intent
import android.os.Parcel
import com.google.gson.Gson
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Licenses.LicenseDetail
import com.melmeza.video_10_21.Models.Licenses.PaidChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseTest {

    /**
     * Gson fills the fields straight from the JSON, so missing keys are left as Gson leaves them.
     */
    private fun license(json: String): License = Gson().fromJson(json, License::class.java)

    @Test
    fun freeChannelComesBeforePaidChannelsAndIsFormatted() {
        // The licence has both available_free_channel and a paid channel; the free channel wins.
        val license = license(
            """{"license":{"license_name":"free"},"available_free_channel":"12345",
               "channels":[{"channel_name":"9999","channel_id":7}],"feature_flags":{}}"""
        )
        assertTrue(license.hasValidChannel())
        // "12345" is split into pairs of digits joined by dots, and the odd last digit stands
        // alone: "12.34.5".
        assertEquals("12.34.5", license.formattedChannelNumber)
        assertEquals("12345", license.unformattedChannelNumber)
        assertTrue(license.isFreeUser)
        // When the free channel is used there is no paid channel id, even though a paid channel is
        // listed.
        assertNull(license.paidChannelId)
    }

    @Test
    fun enterpriseLicenseUsesItsFirstPaidChannel() {
        val license = license(
            """{"license":{"license_name":"enterprise"},"channels":[{"channel_name":"4321","channel_id":7}],
               "feature_flags":{"local_recording_enabled":true,"mute_audio":false}}"""
        )
        // With no free channel, the first paid channel is used: "4321" becomes "43.21", and the id
        // 7 comes from channel_id.
        assertEquals("43.21", license.formattedChannelNumber)
        assertEquals(7, license.paidChannelId)
        assertTrue(license.canRecordOnDevice())
        assertFalse(license.muteFeatureFlagIsEnabled())
        // conceal_mode is missing from feature_flags, and a missing flag reads as false.
        assertFalse(license.concealModeFeatureFlagIsEnabled())
    }

    /**
     * The test passes only if reading formattedChannelNumber throws IllegalStateException when no
     * channel is present.
     */
    @Test(expected = IllegalStateException::class)
    fun licenseWithoutChannelHasNoChannelNumber() {
        val license = license("""{"license":{"license_name":"free"},"feature_flags":{}}""")
        assertFalse(license.hasValidChannel())
        license.formattedChannelNumber
    }

    @Test
    fun synologyAddressTurnsOffOnDeviceRecordingAndFlagsSurviveTheParcel() {
        // The channel has no channel_id, and the licence sets an address field next to a recording
        // flag that is true.
        val license = license(
            """{"license":{"license_name":"pro"},"channels":[{"channel_name":"55"}],"synology_ip":"nas.local",
               "feature_flags":{"local_recording_enabled":true,"conceal_mode":true}}"""
        )
        // The address alone turns on-device recording off, even though local_recording_enabled is
        // true.
        assertFalse(license.canRecordOnDevice())

        val parcel = Parcel.obtain()
        license.writeToParcel(parcel, 0)
        // The parcel's position is reset to 0 so that CREATOR reads from the first byte written.
        parcel.setDataPosition(0)
        val copy = License.CREATOR.createFromParcel(parcel)
        assertTrue(copy.concealModeFeatureFlagIsEnabled())
        assertTrue(copy.hasSynologyIp())
        assertEquals("55", copy.unformattedChannelNumber)
    }

    /** An intent refuses extras that hold file descriptors; a licence and its parts hold none, whatever the instance. */
    @Test
    fun aLicenceAndItsPartsGoInAnIntent() {
        // Eight rounds, each with freshly parsed objects, so a pass does not depend on one
        // particular instance.
        repeat(8) {
            for (part in listOf(
                license("""{"license":{"license_name":"enterprise"},"channels":[{"channel_name":"4321","channel_id":7}],"feature_flags":{}}"""),
                Gson().fromJson("""{"license_name":"enterprise"}""", LicenseDetail::class.java),
                Gson().fromJson("""{"channel_name":"4321","channel_id":7}""", PaidChannel::class.java)
            )) {
                assertFalse(Intent().putExtra("part", part).hasFileDescriptors())
            }
        }
    }
}
