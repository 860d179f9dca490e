/*
 * Starts the camera only when CAMERA permission is held. Otherwise it requests that permission
 * under its own request code, and onRequestPermissionsResult calls startCamera only for that code
 * and only when verifyPermissions accepts the grant results. Other request codes are ignored.
 */
package com.dorvira.murge.ui.profile;

import permissions.dispatcher.PermissionUtils;

final class UserProfileFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_STARTCAMERA = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_STARTCAMERA = 12;

  private UserProfileFragmentPermissionsDispatcher() {
  }

  static void startCameraWithPermissionCheck(UserProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  static void onRequestPermissionsResult(UserProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startCamera();
      }
      break;
      default:
      break;
    }
  }
}
