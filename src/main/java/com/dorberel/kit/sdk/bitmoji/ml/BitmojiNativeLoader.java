/*
 * Reports whether the native client library is available, asking BitmojiClientLoader to load it if
 * needed and logging the outcome.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.util.Log;

import com.dorberel.client.bitmoji.BitmojiClientLoader;

public class BitmojiNativeLoader {
  private static final String TAG = "NativeCodeLoader";

  public static boolean isNativeLoaded() {
    BitmojiClientLoader.Result result = BitmojiClientLoader.checkIfLoadedOrTryToLoad();
    if (result.success) {
      Log.i(TAG, "Native coded loaded successfully");
      return true;
    }

    // A failure is logged only when the result's shouldLogResult flag is set, while success is
    // logged on every call.
    if (result.shouldLogResult) {
      Log.e(
          TAG,
          String.format(
              "Native coded failed to load. Error: %s; Reason: %s",
              result.errorName, result.errorReason));
    }
    return false;
  }
}
