// Stand-in for the outside kit's SnapUtils: whether the caller runs on the UI (main) thread.
package com.dorberel.kit.sdk.util;

import android.os.Looper;

public class SnapUtils {

  public static boolean isUiThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
