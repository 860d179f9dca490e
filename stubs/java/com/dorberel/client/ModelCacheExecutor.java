// Stand-in for the outside kit's native model client (com.dorberel.client): the cache side that
// the coordinator asks for the cached model's metadata and tells about a newly downloaded one.
package com.dorberel.client;

public abstract class ModelCacheExecutor {
  public abstract ModelMetaData getCachedModelMetaData(String modelName);

  public abstract boolean setCachedModelMetaData(String modelName, ModelMetaData metaData);
}
