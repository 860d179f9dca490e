/*
 * Keeps three RecordActivity actions behind permission checks: camera and audio for doCreate,
 * storage reading for pickFromGallery, and write access to system settings for
 * toggleOnScreenFlash. Each WithPermissionCheck method runs its action at once when access is
 * held. Otherwise it gives the activity a request object so it can show a rationale, or it asks
 * the system directly. The activity must pass its permission and activity results back into this
 * class so that a grant resumes the action. Write-settings access is granted on a system settings
 * screen rather than through the permission dialog, so its pending request waits in a static field
 * until onActivityResult runs.
 */
package com.dorvira.murge.ui.record;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecordActivityPermissionsDispatcher {
    private static final String[] PERMISSION_DOCREATE = new String[] {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    };

    /**
     * Request code matched in onRequestPermissionsResult; it must stay distinct from 6 and 7 so
     * each result reaches its own case.
     */
    private static final int REQUEST_DOCREATE = 5;

    private static final String[] PERMISSION_PICKFROMGALLERY = new String[] {
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private static final int REQUEST_PICKFROMGALLERY = 6;

    private static final String[] PERMISSION_TOGGLEONSCREENFLASH = new String[] {
            "android.permission.WRITE_SETTINGS"
    };

    private static final int REQUEST_TOGGLEONSCREENFLASH = 7;

    /**
     * Holds the flash request, including the wanted on/off state, from the check until
     * onActivityResult for code 7. Being static, it is shared by every RecordActivity instance,
     * and a second check made before the result arrives replaces the first request.
     */
    private static GrantableRequest PENDING_TOGGLEONSCREENFLASH;

    private RecordActivityPermissionsDispatcher() {
    }

    /**
     * hasSelfPermissions passes only when both camera and audio are held. When the rationale is
     * shown, the request's proceed asks the system again and its cancel reports the denial through
     * permissionsDenied.
     */
    static void doCreateWithPermissionCheck(RecordActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCREATE)) {
            target.doCreate();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCREATE)) {
                target.showRationaleForCamera(new RecordActivityDoCreatePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCREATE, REQUEST_DOCREATE);
            }
        }
    }

    static void toggleOnScreenFlashWithPermissionCheck(RecordActivity target, boolean isFlashOn) {
        // Settings.System.canWrite reports the special write-settings access that the permission
        // dialog cannot grant, so passing either check runs the toggle directly.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOGGLEONSCREENFLASH) || Settings.System.canWrite(target)) {
            target.toggleOnScreenFlash(isFlashOn);
        } else {
            // Stored before branching so that both the rationale route and the direct settings
            // launch can be finished by onActivityResult.
            PENDING_TOGGLEONSCREENFLASH = new RecordActivityToggleOnScreenFlashPermissionRequest(target, isFlashOn);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TOGGLEONSCREENFLASH)) {
                target.showRationaleForWriteSettings(PENDING_TOGGLEONSCREENFLASH);
            } else {
                // Opens the settings page where the user can allow this package to change system
                // settings; the user's return comes back through onActivityResult with code 7.
                target.startActivityForResult((new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + target.getPackageName()))), REQUEST_TOGGLEONSCREENFLASH);
            }
        }
    }

    static void pickFromGalleryWithPermissionCheck(RecordActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKFROMGALLERY)) {
            target.pickFromGallery();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKFROMGALLERY)) {
                target.showRationaleForReadStorage(new RecordActivityPickFromGalleryPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PICKFROMGALLERY, REQUEST_PICKFROMGALLERY);
            }
        }
    }

    /**
     * Handles codes 5 and 6 only. A camera or audio denial calls permissionsDenied, while a
     * storage denial does nothing.
     */
    static void onRequestPermissionsResult(RecordActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCREATE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCreate();
                } else {
                    target.permissionsDenied();
                }
                break;
            case REQUEST_PICKFROMGALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickFromGallery();
                }
                break;
            default:
                break;
        }
    }

    static void onActivityResult(RecordActivity target, int requestCode) {
        switch (requestCode) {
            case REQUEST_TOGGLEONSCREENFLASH:
                // The settings screen returns no grant result, so access is checked again. If the
                // user came back without allowing it, the pending toggle is dropped.
                if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOGGLEONSCREENFLASH)
                        || Settings.System.canWrite(target)) {
                    if (PENDING_TOGGLEONSCREENFLASH != null) {
                        PENDING_TOGGLEONSCREENFLASH.grant();
                    }
                }
                // Cleared whether or not access was granted, so a later result cannot replay an
                // old toggle.
                PENDING_TOGGLEONSCREENFLASH = null;
                break;
            default:
                break;
        }
    }

    /**
     * Passed to the rationale UI. The weak reference lets a request that is kept after the
     * activity is gone do nothing rather than act on a dead activity.
     */
    private static final class RecordActivityDoCreatePermissionRequest implements PermissionRequest {
        private final WeakReference<RecordActivity> weakTarget;

        private RecordActivityDoCreatePermissionRequest(RecordActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RecordActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOCREATE, REQUEST_DOCREATE);
        }

        @Override
        public void cancel() {
            RecordActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionsDenied();
        }
    }

    private static final class RecordActivityToggleOnScreenFlashPermissionRequest implements GrantableRequest {
        private final WeakReference<RecordActivity> weakTarget;

        /**
         * Flash state requested at check time, replayed by grant once access is confirmed.
         */
        private final boolean isFlashOn;

        private RecordActivityToggleOnScreenFlashPermissionRequest(RecordActivity target, boolean isFlashOn) {
            this.weakTarget = new WeakReference<>(target);
            this.isFlashOn = isFlashOn;
        }

        @Override
        public void proceed() {
            RecordActivity target = weakTarget.get();
            if (target == null) return;
            target.startActivityForResult((new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + target.getPackageName()))), REQUEST_TOGGLEONSCREENFLASH);
        }

        /**
         * Declining the rationale does nothing, so the flash stays as it was.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            RecordActivity target = weakTarget.get();
            if (target == null) return;
            target.toggleOnScreenFlash(this.isFlashOn);
        }
    }

    private static final class RecordActivityPickFromGalleryPermissionRequest implements PermissionRequest {
        private final WeakReference<RecordActivity> weakTarget;

        private RecordActivityPickFromGalleryPermissionRequest(RecordActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RecordActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PICKFROMGALLERY, REQUEST_PICKFROMGALLERY);
        }

        /**
         * Declining does nothing here, unlike the camera request, which calls permissionsDenied.
         */
        @Override
        public void cancel() {
        }
    }
}
