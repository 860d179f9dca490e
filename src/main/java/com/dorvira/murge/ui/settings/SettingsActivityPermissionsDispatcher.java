/*
 * Runs captureAvatar or loadAvatar on SettingsActivity only once the needed permission is held:
 * the camera for capture, external-storage read for the library. When the permission is missing,
 * it is requested under its own request code, and the activity's onRequestPermissionsResult
 * forwards the answer here so the action can run.
 */
package com.dorvira.murge.ui.settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingsActivityPermissionsDispatcher {
  private static final int REQUEST_CAPTUREAVATAR = 10;

  private static final int REQUEST_LOADAVATAR = 11;

  private static final String[] PERMISSION_CAPTUREAVATAR = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_LOADAVATAR = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private SettingsActivityPermissionsDispatcher() {
  }

  static void loadAvatarWithPermissionCheck(@NonNull SettingsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADAVATAR)) {
      target.loadAvatar();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LOADAVATAR, REQUEST_LOADAVATAR);
    }
  }

  static void captureAvatarWithPermissionCheck(@NonNull SettingsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREAVATAR)) {
      target.captureAvatar();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREAVATAR, REQUEST_CAPTUREAVATAR);
    }
  }

  static void onRequestPermissionsResult(@NonNull SettingsActivity target, int requestCode,
      @NonNull int[] grantResults) {
    // Each request code maps back to its action, which runs only when verifyPermissions accepts
    // the grant results. A denial or an unknown code does nothing, so the user has to tap the menu
    // again.
    switch (requestCode) {
      case REQUEST_CAPTUREAVATAR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.captureAvatar();
      }
      break;
      case REQUEST_LOADAVATAR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.loadAvatar();
      }
      break;
      default:
      break;
    }
  }
}
