// Stand-in for the outside login kit's token manager: starts a sign-in with the stand-in sign-in
// service (see SnapLogin).
package com.dorberel.kit.sdk.core.controller;

public interface AuthTokenManager {
  /** Signs in the account set on SnapLogin; the outcome goes to the login state listeners. */
  void startTokenGrant();
}
