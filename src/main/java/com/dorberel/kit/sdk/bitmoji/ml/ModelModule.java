/*
 * Declares how the model feature gets its HTTP clients and its on-disk cache directory for
 * dependency injection.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.content.Context;

import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.core.networking.ClientFactory;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import javax.inject.Named;

import okhttp3.OkHttpClient;

@Module
public abstract class ModelModule {
  /**
   * Base address handed to ClientFactory when it builds the ModelClient interface.
   */
  private static final String API_URL = "https://api.service.example";

  @ModelScope
  @Provides
  static ModelClient provideModelClient(final ClientFactory clientFactory) {
    return clientFactory.generateClient(API_URL, ModelClient.class);
  }

  @ModelScope
  @Provides
  static OkHttpClient provideOkHttpClient() {
    return new OkHttpClient();
  }

  @Provides
  @Named("bitmoji-cache")
  static File provideBitmojiCacheDir(Context context) {
    // The directory sits under the app's private files directory and is created if missing.
    // Because this provider has no scope, the existence check runs on every injection.
    File cacheDir = new File(context.getFilesDir(), "bitmoji-cache");
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    return cacheDir;
  }
}
