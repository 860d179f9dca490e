// Stand-in for the outside login kit's user data: the "data" of a UserDataResponse.
package com.dorberel.kit.sdk.login.models;

public class UserData {
  private final MeData me;

  public UserData(MeData me) {
    this.me = me;
  }

  public MeData getMe() {
    return me;
  }
}
