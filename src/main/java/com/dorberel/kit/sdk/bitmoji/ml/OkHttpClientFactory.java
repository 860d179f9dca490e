/*
 * Supplies an OkHttpClient through ModelModule.provideOkHttpClient, which builds a new client on
 * every call.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The factory holds no state, so create hands out this one shared instance instead of allocating
   * a new one.
   */
  private static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient();
  }

  public OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNull(ModelModule.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create() {
    return INSTANCE;
  }

}
