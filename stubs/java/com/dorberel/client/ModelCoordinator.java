// Stand-in for the outside kit's native model client (com.dorberel.client): keeps the local copy
// of a model up to date. It asks the cache executor for the cached model's metadata and the update
// executor whether the server has a newer one; a newer one is downloaded and then cached.
// Both calls block, so they run off the UI thread (the executors refuse the UI thread).
package com.dorberel.client;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelCoordinator {
  private final ModelCacheExecutor cacheExecutor;
  private final ModelUpdateExecutor updateExecutor;

  private ModelCoordinator(ModelCacheExecutor cacheExecutor, ModelUpdateExecutor updateExecutor) {
    this.cacheExecutor = cacheExecutor;
    this.updateExecutor = updateExecutor;
  }

  public static ModelCoordinator modelCoordinatorInstance(
      ModelCacheExecutor cacheExecutor, ModelUpdateExecutor updateExecutor) {
    return new ModelCoordinator(cacheExecutor, updateExecutor);
  }

  public void updateLocalModel(String modelName) {
    ModelMetaData cached = cachedModel(modelName);
    BitmojiApiResponse remote =
        updateExecutor.getRemoteModelStatus(
            modelName, cached != null ? cached.getModelVersion() : null);
    if (remote == null
        || !remote.getShouldUpdate()
        || TextUtils.isEmpty(remote.getModelUrl())
        || remote.getModelVersion() == null
        || remote.getModelVersion() <= 0) {
      return;
    }
    ModelMetaData downloaded =
        updateExecutor.downloadModel(
            modelName,
            new ModelMetaData(remote.getModelUrl(), remote.getModelVersion(), StatusEnums.SUCCESS));
    if (downloaded != null && downloaded.getStatus() == StatusEnums.SUCCESS) {
      cacheExecutor.setCachedModelMetaData(modelName, downloaded);
    }
  }

  /** The cached model file's bytes, or null when no usable model is cached. */
  public ModelFileBuffer getModel(String modelName) {
    ModelMetaData cached = cachedModel(modelName);
    if (cached == null) {
      return null;
    }
    try (InputStream in = new FileInputStream(cached.getModelUrl())) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int count;
      while ((count = in.read(chunk)) > 0) {
        out.write(chunk, 0, count);
      }
      return new ModelFileBuffer(out.toByteArray());
    } catch (IOException e) {
      return null;
    }
  }

  private ModelMetaData cachedModel(String modelName) {
    ModelMetaData cached = cacheExecutor.getCachedModelMetaData(modelName);
    if (cached == null
        || cached.getStatus() != StatusEnums.SUCCESS
        || TextUtils.isEmpty(cached.getModelUrl())
        || cached.getModelVersion() == null
        || cached.getModelVersion() <= 0) {
      return null;
    }
    return cached;
  }
}
