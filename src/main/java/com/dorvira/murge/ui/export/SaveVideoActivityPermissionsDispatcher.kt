/*
 * Runtime permission gate for saving a video. doDownloadWithPermissionCheck calls doDownload at
 * once when write access to external storage is already held, and otherwise requests that
 * permission under REQUEST_DODOWNLOAD. The activity must pass its results to
 * onRequestPermissionsResult here to finish the flow.
 */
package com.dorvira.murge.ui.export

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val REQUEST_DODOWNLOAD = 9

private val PERMISSION_DODOWNLOAD = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun SaveVideoActivity.doDownloadWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DODOWNLOAD)) {
        doDownload()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DODOWNLOAD, REQUEST_DODOWNLOAD)
    }
}

fun SaveVideoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // doDownload runs only if every requested permission was granted. Other request codes are
    // ignored.
    when (requestCode) {
        REQUEST_DODOWNLOAD -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                doDownload()
            } else {
                permissionsDenied()
            }
        }
    }
}
