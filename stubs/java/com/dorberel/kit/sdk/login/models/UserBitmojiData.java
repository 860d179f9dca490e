// Stand-in for the outside login kit's avatar data of the signed-in account (see SnapLogin).
package com.dorberel.kit.sdk.login.models;

public class UserBitmojiData {
  private final String avatar;

  public UserBitmojiData(String avatar) {
    this.avatar = avatar;
  }

  /** The avatar image URL, or null when the account has none. */
  public String getAvatar() {
    return avatar;
  }
}
