/*
 * Checks PictureInPictureUtil, built from utilsModule with the application as its Context, against
 * the shipped Remote Config defaults and the picture-in-picture app op.
 */
package com.melmeza.video_10_21.Utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.utilsModule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PictureInPictureUtilTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Lazy, so the DI graph and the util are only built on first use, which comes after the Remote
     * Config defaults are set.
     */
    private val pictureInPictureUtil by lazy {
        DI {
            bind<Context>() with instance(context)
            import(utilsModule)
        }.direct.instance<PictureInPictureUtil>()
    }

    @Test
    fun enabledByTheShippedDefaultsAndAllowedUntilTheUserTurnsItOff() {
        // As the app's start does.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        assertTrue(pictureInPictureUtil.isEnabled())
        assertTrue(pictureInPictureUtil.isAllowed())

        (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName, AppOpsManager.MODE_IGNORED
        )
        // With the app op set to MODE_IGNORED for this app's uid and package, as turning
        // picture-in-picture off in settings does, isAllowed must now report false.
        assertFalse(pictureInPictureUtil.isAllowed())
    }
}
