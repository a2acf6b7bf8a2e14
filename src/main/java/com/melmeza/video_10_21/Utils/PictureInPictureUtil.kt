package com.melmeza.video_10_21.Utils

import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Process
import android.util.Rational
import android.view.View
import androidx.annotation.RequiresApi
import com.melmeza.video_10_21.Services.RemoteConfig
import com.melmeza.video_10_21.Services.RemoteConfigImpl

/**
 * The three conditions for picture-in-picture: switched on in remote config, supported by the
 * device, and allowed by the user for this app.
 */
class PictureInPictureUtil(private val context: Context, private val remoteConfig: RemoteConfig) {

    fun isEnabled(): Boolean = remoteConfig.getBoolean(RemoteConfigImpl.TOGGLE_PICTURE_IN_PICTURE)

    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    /** The user can turn picture-in-picture off per app in the system settings. */
    fun isAllowed(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        return appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName
        ) == AppOpsManager.MODE_ALLOWED
    }

    companion object {
        /** The window keeps the shape of the view and grows out of the view's place on screen. */
        @RequiresApi(Build.VERSION_CODES.O)
        fun getPictureInPictureParams(view: View): PictureInPictureParams {
            val bounds = Rect()
            view.getGlobalVisibleRect(bounds)
            return PictureInPictureParams.Builder()
                .setAspectRatio(Rational(view.width, view.height))
                .setSourceRectHint(bounds)
                .build()
        }
    }
}
