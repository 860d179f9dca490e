/*
 * Runs saveRecording only once write-external-storage permission is held: at once if already
 * granted, otherwise after the system request made with code 8 returns.
 */
package com.dorvira.murge.ui.record;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RecordFilterActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SAVERECORDING = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_SAVERECORDING = 8;

    private RecordFilterActivityPermissionsDispatcher() {
    }

    static void saveRecordingWithPermissionCheck(RecordFilterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVERECORDING)) {
            target.saveRecording();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SAVERECORDING, REQUEST_SAVERECORDING);
        }
    }

    static void onRequestPermissionsResult(RecordFilterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SAVERECORDING:
            // If any requested grant is missing, nothing is saved and no message is shown.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.saveRecording();
            }
            break;
            default:
            break;
        }
    }
}
