// Stand-in for host parts, not app code: the system permission dialog and the screen capture,
// as a user and the device would provide them, for the launcher and tests under Robolectric.
package com.zalrelor.musicplayer.stubs

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.*
import android.os.Looper
import androidx.activity.ComponentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

object Host {
    /** Answers the runtime permission request the app made last, as the system dialog would. */
    fun answerPermissionPrompt(activity: ComponentActivity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
            ?: error("The app has not requested any permission")
        val perms = request.requestedPermissions
        if (grant) shadowOf(activity.application).grantPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false) // ended, as the system's dispatch does
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws the activity's window into [file] as a PNG, on the main thread (the test needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
