/*
 * Gates showContacts behind READ_CONTACTS. showContactsWithPermissionCheck runs it at once if the
 * permission is held, and otherwise asks the system using request code 0. When that result
 * arrives, onRequestPermissionsResult opens contacts on a grant. On a refusal it chooses between
 * the two denial handlers.
 */
package com.dorvira.murge.ui.contacts;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AddFriendsActivityPermissionsDispatcher {
  private static final int REQUEST_SHOWCONTACTS = 0;

  private static final String[] PERMISSION_SHOWCONTACTS = new String[]{"android.permission.READ_CONTACTS"};

  private AddFriendsActivityPermissionsDispatcher() {
  }

  static void showContactsWithPermissionCheck(AddFriendsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTS)) {
      target.showContacts();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
    }
  }

  static void onRequestPermissionsResult(AddFriendsActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCONTACTS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showContacts();
        } else {
          // After a refusal, a false rationale flag means the user chose not to be asked again, so
          // the "never ask" handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
            target.showNeverAskForContacts();
          } else {
            target.showDeniedForContacts();
          }
        }
        break;
      // Results for any other request code are ignored.
      default:
        break;
    }
  }
}
