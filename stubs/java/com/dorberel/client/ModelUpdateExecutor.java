// Stand-in for the outside kit's native model client (com.dorberel.client): the update side that
// the coordinator asks whether the server has a newer model, and which downloads it.
package com.dorberel.client;

public abstract class ModelUpdateExecutor {
  public abstract BitmojiApiResponse getRemoteModelStatus(String modelName, Integer modelVersion);

  public abstract ModelMetaData downloadModel(String modelName, ModelMetaData modelMetaData);
}
