/*
 * Runs doImportFromContacts on AddFriendsSuggestedFragment only when READ_CONTACTS is granted. If
 * the permission is already held the action runs at once. Otherwise the fragment requests it with
 * a fixed request code, and the action runs from onRequestPermissionsResult only when the results
 * verify as granted; a denial does nothing.
 */
package com.dorvira.murge.ui.contacts;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class AddFriendsSuggestedFragmentPermissionsDispatcher {
    private static final int REQUEST_DOIMPORTFROMCONTACTS = 1;
    private static final String[] PERMISSION_DOIMPORTFROMCONTACTS = {Manifest.permission.READ_CONTACTS};

    private AddFriendsSuggestedFragmentPermissionsDispatcher() {
    }

    static void doImportFromContactsWithPermissionCheck(AddFriendsSuggestedFragment target) {
        // requireActivity throws if the fragment is not attached.
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_DOIMPORTFROMCONTACTS)) {
            target.doImportFromContacts();
        } else {
            target.requestPermissions(PERMISSION_DOIMPORTFROMCONTACTS, REQUEST_DOIMPORTFROMCONTACTS);
        }
    }

    static void onRequestPermissionsResult(AddFriendsSuggestedFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOIMPORTFROMCONTACTS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doImportFromContacts();
                }
                break;
            // Results for other request codes are ignored.
            default:
                break;
        }
    }
}
