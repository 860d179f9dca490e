// Stand-in for the outside kit's native model client (com.dorberel.client): the server's answer
// to "is there a newer model than the cached one".
package com.dorberel.client;

public class BitmojiApiResponse {
  private final boolean shouldUpdate;
  private final String modelUrl;
  private final Integer modelVersion;

  public BitmojiApiResponse(boolean shouldUpdate, String modelUrl, Integer modelVersion) {
    this.shouldUpdate = shouldUpdate;
    this.modelUrl = modelUrl;
    this.modelVersion = modelVersion;
  }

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
