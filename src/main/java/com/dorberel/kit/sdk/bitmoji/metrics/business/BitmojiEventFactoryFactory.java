/*
 * Supplies event factory instances to the dependency graph. It holds providers for the three
 * constructor arguments and, on each request, pulls a current value from each provider and calls
 * the package-private constructor. It keeps no instance between requests.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.bitmoji.ui.StickerPickerConfig;
import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BitmojiEventFactoryFactory implements Factory<BitmojiEventFactory> {
  private final Provider<KitEventBaseFactory> kitEventBaseFactoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<StickerPickerConfig> stickerPickerConfigProvider;

  public BitmojiEventFactoryFactory(
      Provider<KitEventBaseFactory> kitEventBaseFactoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<StickerPickerConfig> stickerPickerConfigProvider) {
    this.kitEventBaseFactoryProvider = kitEventBaseFactoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.stickerPickerConfigProvider = stickerPickerConfigProvider;
  }

  /**
   * Delegates to provideInstance, so every call yields a new factory.
   */
  @Override
  public BitmojiEventFactory get() {
    return provideInstance();
  }

  /**
   * Each provider's get() is called here, in argument order, at request time rather than when this
   * object is constructed.
   */
  public BitmojiEventFactory provideInstance() {
    return new BitmojiEventFactory(
        kitEventBaseFactoryProvider.get(), sessionManagerProvider.get(), stickerPickerConfigProvider.get());
  }

  /**
   * Static entry point that only wraps the providers; none of them is called here.
   */
  public static Factory<BitmojiEventFactory> create(
      Provider<KitEventBaseFactory> kitEventBaseFactoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<StickerPickerConfig> stickerPickerConfigProvider) {
    return new BitmojiEventFactoryFactory(
        kitEventBaseFactoryProvider, sessionManagerProvider, stickerPickerConfigProvider);
  }
}
