// Stand-in for the outside login kit's LoginStateController: where callers register for the
// outcome of a sign-in with the stand-in sign-in service (see SnapLogin).
package com.dorberel.kit.sdk.core.controller;

public interface LoginStateController {

  void addOnLoginStateChangedListener(OnLoginStateChangedListener listener);

  interface OnLoginStateChangedListener {
    void onLoginSucceeded();

    void onLoginFailed();

    void onLogout();
  }
}
