package com.dorvira.murge.ui;

import android.net.Uri;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs doImport only while READ_EXTERNAL_STORAGE is granted, using request code 4. The Uri waits
 * in a pending request until the answer arrives.
 */
final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_DOIMPORT = 4;

  private static final String[] PERMISSION_DOIMPORT = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

  /**
   * Static, so only one import can wait at a time. It is cleared on every REQUEST_DOIMPORT result.
   */
  private static GrantableRequest PENDING_DOIMPORT;

  private MainActivityPermissionsDispatcher() {
  }

  static void doImportWithPermissionCheck(MainActivity target, Uri imagePath) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOIMPORT)) {
      target.doImport(imagePath);
    } else {
      PENDING_DOIMPORT = new MainActivityDoImportPermissionRequest(target, imagePath);
      ActivityCompat.requestPermissions(target, PERMISSION_DOIMPORT, REQUEST_DOIMPORT);
    }
  }

  /**
   * A denial drops the pending import without a message.
   */
  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOIMPORT:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_DOIMPORT != null) {
            PENDING_DOIMPORT.grant();
          }
        }
        PENDING_DOIMPORT = null;
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a waiting request does not keep a destroyed activity alive.
   */
  private static final class MainActivityDoImportPermissionRequest implements GrantableRequest {
    private final WeakReference<MainActivity> weakTarget;

    private final Uri imagePath;

    private MainActivityDoImportPermissionRequest(MainActivity target, Uri imagePath) {
      this.weakTarget = new WeakReference<>(target);
      this.imagePath = imagePath;
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOIMPORT, REQUEST_DOIMPORT);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.doImport(imagePath);
    }
  }
}
