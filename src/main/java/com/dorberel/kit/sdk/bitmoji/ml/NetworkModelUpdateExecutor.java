/*
 * Handles model updates over the network. getRemoteModelStatus asks the ModelClient whether a
 * newer version exists, and downloadModel fetches the file at the given URL with OkHttp and writes
 * it into the cache directory. Both refuse to run on the UI thread and return an IOException to
 * the caller as a failed response or as metadata with a failure status. Each attempt records a
 * timer and a count with the metrics manager.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.text.TextUtils;
import android.util.Log;

import com.dorberel.client.BitmojiApiResponse;
import com.dorberel.client.ModelMetaData;
import com.dorberel.client.ModelUpdateExecutor;
import com.dorberel.client.StatusEnums;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.util.SnapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

/** A network implementation of the ModelUpdateExecutor class. */
@ModelScope
public class NetworkModelUpdateExecutor extends ModelUpdateExecutor {
  private final ModelClient modelClient;
  private final OkHttpClient httpClient;
  private final File cacheDir;
  private final BitmojiOpMetricsManager metricsManager;

  @Inject
  NetworkModelUpdateExecutor(
      ModelClient modelClient,
      OkHttpClient httpClient,
      @Named("bitmoji-cache") File cacheDir,
      BitmojiOpMetricsManager metricsManager) {
    this.modelClient = modelClient;
    this.httpClient = httpClient;
    this.cacheDir = cacheDir;
    this.metricsManager = metricsManager;
  }

  @Override
  public BitmojiApiResponse getRemoteModelStatus(
      String modelName, Integer modelVersion) {
    if (isOnMainThread()) {
      Log.e("ModelUpdateExecutor", "Running on main thread, force failing..");
      return createFailedResponse();
    }
    // Timing starts after the main-thread check, so a refused call records no metrics.
    long startTime = System.currentTimeMillis();
    boolean success = false;
    try {
      // A null cached version is sent as -1, so the query parameter is always present.
      int version = modelVersion != null ? modelVersion : -1;
      Response<ModelStatusResponse> networkResponse =
          modelClient.getModelStatus(modelName, version).execute();
      // isSuccessful already covers the 2xx range, so the added check accepts only 200; a 204
      // counts as a failure.
      if (networkResponse != null
          && networkResponse.isSuccessful()
          && networkResponse.code() == 200) {
        ModelStatusResponse body = networkResponse.body();
        if (body != null) {
          // success is set just before returning so that the finally block skips the failure
          // count; the timer is recorded in both cases.
          success = true;
          return new BitmojiApiResponse(
              body.getShouldUpdate(), body.getModelUrl(), body.getModelVersion());
        }
      }
      return createFailedResponse();
    } catch (IOException e) {
      return createFailedResponse();
    } finally {
      long duration = System.currentTimeMillis() - startTime;
      if (!success) {
        metricsManager.addCount("model:status:failure", 1);
      }
      metricsManager.addTimer("model:status", duration);
    }
  }

  @Override
  public ModelMetaData downloadModel(String modelName, ModelMetaData modelMetaData) {
    if (isOnMainThread()) {
      Log.e("ModelUpdateExecutor", "Running on main thread, force failing..");
      return new ModelMetaData(
          modelMetaData.getModelUrl(),
          modelMetaData.getModelVersion(),
          StatusEnums.FAILEDGENERIC);
    }

    // Starts as FAILEDNETWORK, so every early exit, non-200 reply and exception returns that
    // status with the caller's URL and version.
    ModelMetaData result =
        new ModelMetaData(
            modelMetaData.getModelUrl(),
            modelMetaData.getModelVersion(),
            StatusEnums.FAILEDNETWORK);

    // An empty URL or a missing version returns before timing starts, so no metrics are recorded.
    if (TextUtils.isEmpty(modelMetaData.getModelUrl())
        || modelMetaData.getModelVersion() == null) {
      return result;
    }

    long startTime = System.currentTimeMillis();
    boolean success = false;
    String metricName = String.format("model:download:%s", modelName);
    try {
      Request request = new Request.Builder().url(modelMetaData.getModelUrl()).build();

      // Download the model file
      okhttp3.Response response = httpClient.newCall(request).execute();
      if (response != null && response.isSuccessful() && response.code() == 200) {
        // The file name combines model name and version; for example, model "face" at version 3
        // gives scsdk-bitmoji-face-3.model. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale is.
        File outputFile =
            new File(
                cacheDir,
                String.format(
                    Locale.ENGLISH,
                    "scsdk-bitmoji-%s-%d.model",
                    modelName,
                    modelMetaData.getModelVersion()));

        StatusEnums status;
        if (saveResponseBody(response.body(), outputFile)) {
          status = StatusEnums.SUCCESS;
        } else {
          status = StatusEnums.FAILEDDISK;
        }

        success = (status == StatusEnums.SUCCESS);

        // On a disk failure as well as on success, the returned URL becomes the local absolute
        // path instead of the remote one, which is the form DiskModelCacheExecutor.isUsable tests
        // with File.exists.
        result =
            new ModelMetaData(
                outputFile.getAbsolutePath(), modelMetaData.getModelVersion(), status);
      } else if (response != null) {
        response.close();
      }
    } catch (IOException e) {
      return result;
    } finally {
      long duration = System.currentTimeMillis() - startTime;
      // Exactly one count is added per timed download, with a :success or :failure suffix, for
      // example model:download:face:failure.
      metricsManager.addCount(metricName + (success ? ":success" : ":failure"), 1);
      metricsManager.addTimer(metricName, duration);
    }
    return result;
  }

  /**
   * Copies the body to the file in 8 KB chunks. Any read or write error returns false and leaves
   * behind whatever bytes were already written.
   */
  private static boolean saveResponseBody(ResponseBody body, File outputFile) {
    try (InputStream inputStream = body.byteStream();
        FileOutputStream output = new FileOutputStream(outputFile)) {
      byte[] data = new byte[8192];
      int count;

      while ((count = inputStream.read(data)) > 0) {
        output.write(data, 0, count);
      }

      return true;

    } catch (IOException e) {
      return false;
    }
  }

  private static BitmojiApiResponse createFailedResponse() {
    return new BitmojiApiResponse(false, null, 0);
  }

  boolean isOnMainThread() {
    return SnapUtils.isUiThread();
  }
}
