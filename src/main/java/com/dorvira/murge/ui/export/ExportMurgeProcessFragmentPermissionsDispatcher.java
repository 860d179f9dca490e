/*
 * Runs doSave on the export fragment only once the external-storage write permission is held,
 * either at once or after the user grants it in a system request.
 */
package com.dorvira.murge.ui.export;

import permissions.dispatcher.PermissionUtils;

final class ExportMurgeProcessFragmentPermissionsDispatcher {
  private static final int REQUEST_DOSAVE = 2;

  private static final String[] PERMISSION_DOSAVE = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ExportMurgeProcessFragmentPermissionsDispatcher() {
  }

  static void doSaveWithPermissionCheck(ExportMurgeProcessFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_DOSAVE)) {
      target.doSave();
    } else {
      target.requestPermissions(PERMISSION_DOSAVE, REQUEST_DOSAVE);
    }
  }

  static void onRequestPermissionsResult(ExportMurgeProcessFragment target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOSAVE:
      // A denial of any requested entry skips the save, and results with any other request code
      // are ignored.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doSave();
      }
      break;
      default:
      break;
    }
  }
}
