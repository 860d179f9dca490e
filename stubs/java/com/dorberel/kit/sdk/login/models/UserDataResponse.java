// Stand-in for the outside login kit's UserDataResponse: the stand-in sign-in service's answer
// to a user data query (see SnapLogin).
package com.dorberel.kit.sdk.login.models;

public class UserDataResponse {
  private final UserData data;

  public UserDataResponse(UserData data) {
    this.data = data;
  }

  public UserData getData() {
    return data;
  }
}
