/*
 * Holds the server's model-status JSON. Gson fills the three fields by their serialized names, and
 * modelVersion stays null when that field is absent.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import com.google.gson.annotations.SerializedName;

public class ModelStatusResponse {
  @SerializedName("shouldUpdate")
  private boolean shouldUpdate;

  @SerializedName("modelUrl")
  private String modelUrl;

  @SerializedName("modelVersion")
  private Integer modelVersion;

  public boolean getShouldUpdate() {
    return shouldUpdate;
  }

  public String getModelUrl() {
    return modelUrl;
  }

  public Integer getModelVersion() {
    return modelVersion;
  }
}
