@file:JvmName("LocationSearchActivityPermissionsDispatcher")

package com.dorvira.murge.ui.search

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request code that ties the permission result back to doNearSearch; the result handler matches on
 * it.
 */
private const val REQUEST_DONEARSEARCH = 3

private val  PERMISSION_DONEARSEARCH = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * Runs doNearSearch if the location permission is granted, otherwise requests it.
 *
 * @see LocationSearchActivity.doNearSearch
 */
fun LocationSearchActivity.doNearSearchWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DONEARSEARCH)) {
    doNearSearch()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_DONEARSEARCH, REQUEST_DONEARSEARCH)
  }

}


/**
 * Dispatches the callback according to the result of the permission check.
 *
 * @see LocationSearchActivity.onRequestPermissionsResult
 */
fun LocationSearchActivity.onRequestPermissionsResult(requestCode: Int,
    grantResults: IntArray) {
  when (requestCode) {
    REQUEST_DONEARSEARCH ->
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        doNearSearch()
      } else {
        // After a denial, no rationale to show means the user chose not to be asked again, so a
        // different message is shown than for a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DONEARSEARCH)) {
          showNeverAskForLocation()
        } else {
          showDeniedForLocation()
        }
      }
    else -> {
    }
  }
}
