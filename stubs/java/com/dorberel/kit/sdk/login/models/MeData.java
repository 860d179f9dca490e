// Stand-in for the outside login kit's "me" data: the signed-in account of the stand-in sign-in
// service (see SnapLogin).
package com.dorberel.kit.sdk.login.models;

public class MeData {
  private final String externalId;
  private final String displayName;
  private final UserBitmojiData bitmojiData;

  public MeData(String externalId, String displayName, UserBitmojiData bitmojiData) {
    this.externalId = externalId;
    this.displayName = displayName;
    this.bitmojiData = bitmojiData;
  }

  public String getExternalId() {
    return externalId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public UserBitmojiData getBitmojiData() {
    return bitmojiData;
  }
}
