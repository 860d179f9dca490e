// Stand-in for the outside kit's native model client (com.dorberel.client): what is known of one
// model (its URL or local file path, its version and the status of the step that produced it).
// Gson writes and reads it as the cached metadata file.
package com.dorberel.client;

public class ModelMetaData {
  private String modelUrl;
  private Integer modelVersion;
  private StatusEnums status;

  public ModelMetaData(String modelUrl, Integer modelVersion, StatusEnums status) {
    this.modelUrl = modelUrl;
    this.modelVersion = modelVersion;
    this.status = status;
  }

  public String getModelUrl() {
    return modelUrl;
  }

  public Integer getModelVersion() {
    return modelVersion;
  }

  public StatusEnums getStatus() {
    return status;
  }
}
