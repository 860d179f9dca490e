/*
 * Supplies the ModelClient by taking a ClientFactory from its provider and passing it to
 * ModelModule.provideModelClient, throwing if that returns null.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import com.dorberel.kit.sdk.core.networking.ClientFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelClientFactory implements Factory<ModelClient> {
  private final Provider<ClientFactory> clientFactoryProvider;

  public ModelClientFactory(Provider<ClientFactory> clientFactoryProvider) {
    this.clientFactoryProvider = clientFactoryProvider;
  }

  @Override
  public ModelClient get() {
    return provideModelClient();
  }

  /**
   * Every call resolves the ClientFactory again and asks it for a new client.
   */
  public ModelClient provideModelClient() {
    return Preconditions.checkNotNull(ModelModule.provideModelClient(clientFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ModelClient> create(Provider<ClientFactory> clientFactoryProvider) {
    return new ModelClientFactory(clientFactoryProvider);
  }

}
