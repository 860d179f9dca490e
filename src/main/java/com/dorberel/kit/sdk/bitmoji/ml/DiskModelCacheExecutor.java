/*
 * Stores and reads per-model metadata as JSON files in the injected cache directory, using Gson in
 * both directions. Both public methods refuse to run on the UI thread and return a failure
 * instead. Both build the file name from the model name in the same way, so whatever
 * setCachedModelMetaData writes is what getCachedModelMetaData reads back. A read that can't be
 * parsed, or whose metadata points at a missing file or a version that isn't positive, comes back
 * as failed metadata with an empty URL and version -1.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dorberel.client.ModelCacheExecutor;
import com.dorberel.client.ModelMetaData;
import com.dorberel.client.StatusEnums;
import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.util.SnapUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A disk-based implementation of the ModelCacheExecutor class, which typically should only be called
 * on a background thread.
 */
@ModelScope
public class DiskModelCacheExecutor extends ModelCacheExecutor {
  /**
   * A version must be strictly greater than this to count as usable.
   */
  private static final Integer MIN_VALID_VERSION = 0;
  private final File cacheDir;
  private final Gson gson;

  @Inject
  DiskModelCacheExecutor(@Named("bitmoji-cache") File cacheDir, Gson gson) {
    this.cacheDir = cacheDir;
    this.gson = gson;
  }

  @Override
  public ModelMetaData getCachedModelMetaData(String modelName) {
    if (isOnMainThread()) {
      Log.e("ModelCacheExecutor", "Running on main thread, force failing..");
      return createFailedMetaData(StatusEnums.FAILEDGENERIC);
    }
    final File metaDataFile =
        new File(cacheDir, String.format("scsdk-bitmoji-model-metadata-%s.json", modelName));
    final ModelMetaData metaData = readMetaData(metaDataFile);
    // Null metadata, which Gson returns for an empty file, leads to FAILEDDISK, as do a model file
    // that no longer exists and a version of 0 or less. For example, a parse failure yields
    // version -1, which fails the greater-than-zero test.
    if (!isUsable(metaData)) {
      return createFailedMetaData(StatusEnums.FAILEDDISK);
    }
    return metaData;
  }

  @Override
  public boolean setCachedModelMetaData(String modelName, ModelMetaData metaData) {
    if (isOnMainThread()) {
      Log.e("ModelCacheExecutor", "Running on main thread, force failing..");
      return false;
    }
    final File metaDataFile =
        new File(cacheDir, String.format("scsdk-bitmoji-model-metadata-%s.json", modelName));
    return writeMetaData(metaData, metaDataFile);
  }

  private static boolean isUsable(ModelMetaData metaData) {
    return metaData != null
        && new File(metaData.getModelUrl()).exists()
        && metaData.getModelVersion() > MIN_VALID_VERSION;
  }

  /**
   * Package-private so tests or subclasses can replace disk access; a missing file surfaces as an
   * IOException from FileReader and becomes FAILEDDISK metadata.
   */
  ModelMetaData readMetaData(File metaDataFile) {
    try (FileReader reader = new FileReader(metaDataFile)) {
      return gson.fromJson(reader, ModelMetaData.class);
    } catch (JsonSyntaxException | JsonIOException | IOException e) {
      return createFailedMetaData(StatusEnums.FAILEDDISK);
    }
  }

  /**
   * Overwrites any existing file for the model and returns false on any I/O or serialization
   * error.
   */
  boolean writeMetaData(ModelMetaData metaData, File metaDataFile) {
    try (FileWriter writer = new FileWriter(metaDataFile)) {
      gson.toJson(metaData, writer);
    } catch (JsonIOException | IOException e) {
      return false;
    }
    return true;
  }

  boolean isOnMainThread() {
    return SnapUtils.isUiThread();
  }

  private static ModelMetaData createFailedMetaData(StatusEnums statusEnums) {
    return new ModelMetaData("", -1, statusEnums);
  }
}
