/*
 * Loads one named model off the main thread and hands the result to a listener back on the main
 * thread. onPreExecute starts the stopwatch. doInBackground checks the native library, builds a
 * ModelCoordinator from the two executors, asks it to update the local copy and then reads the
 * model. onPostExecute passes the buffer, which may be null, through deliverModel to the listener.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.os.AsyncTask;

import com.dorberel.client.ModelCacheExecutor;
import com.dorberel.client.ModelCoordinator;
import com.dorberel.client.ModelFileBuffer;
import com.dorberel.client.ModelUpdateExecutor;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;

public class BitmojiModelLoadingTask extends AsyncTask<Void, Void, ModelFileBuffer> {
  private final ModelCacheExecutor cacheExecutor;
  private final ModelUpdateExecutor updateExecutor;
  private final OnModelLoadCompleteListener listener;
  private final String modelName;
  private final OpStopwatch stopwatch;

  public BitmojiModelLoadingTask(
      ModelCacheExecutor cacheExecutor,
      ModelUpdateExecutor updateExecutor,
      OnModelLoadCompleteListener listener,
      String modelName,
      OpStopwatch stopwatch) {
    this.cacheExecutor = cacheExecutor;
    this.updateExecutor = updateExecutor;
    this.listener = listener;
    this.modelName = modelName;
    this.stopwatch = stopwatch;
  }

  @Override
  protected void onPreExecute() {
    stopwatch.start();
  }

  @Override
  protected ModelFileBuffer doInBackground(Void... voids) {
    // check if native loaded
    if (!BitmojiNativeLoader.isNativeLoaded()) {
      // Without the native library no coordinator is built, so the listener receives null.
      return null;
    }
    final ModelCoordinator coordinator =
        ModelCoordinator.modelCoordinatorInstance(cacheExecutor, updateExecutor);
    // The local copy is updated first so that getModel reads it afterwards.
    coordinator.updateLocalModel(modelName);
    final ModelFileBuffer modelFileBuffer = coordinator.getModel(modelName);
    return modelFileBuffer;
  }

  @Override
  protected void onPostExecute(final ModelFileBuffer modelFileBuffer) {
    deliverModel(modelFileBuffer);
  }

  /**
   * Kept separate from onPostExecute so a subclass can change delivery; the listener must accept a
   * null buffer.
   */
  protected void deliverModel(final ModelFileBuffer modelFileBuffer) {
    listener.onModelLoadComplete(modelFileBuffer);
  }

  public interface OnModelLoadCompleteListener {
    void onModelLoadComplete(final ModelFileBuffer modelFileBuffer);
  }
}
