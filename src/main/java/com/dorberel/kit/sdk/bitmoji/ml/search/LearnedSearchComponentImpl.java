/*
 * Builds the learned-search object graph by hand from providers. Values drawn from a
 * BitmojiComponent feed factories for the init stopwatch, the learned engine, the disk cache and
 * network update executors, and finally the exposed SearchEngine. A component is made only through
 * Builder, which requires a BitmojiComponent, and the constructor calls initialize() once to
 * connect every provider. Most providers are wrapped in DoubleCheck, so each object they make is
 * created on its first get() and reused for the life of this component. No engine, executor or
 * stopwatch is created until something calls get() on its provider, which searchEngine() does.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import android.content.Context;

import com.google.gson.Gson;
import com.dorberel.client.ModelCacheExecutor;
import com.dorberel.client.ModelUpdateExecutor;
import com.dorberel.kit.sdk.bitmoji.BitmojiComponent;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.LearnedSearchOpsMetricsModule;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.LearnedSearchOpsMetricsModule_ProvideLearnedSearchOpStopwatchFactory;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;
import com.dorberel.kit.sdk.bitmoji.ml.BitmojiCacheDirFactory;
import com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor;
import com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutorFactory;
import com.dorberel.kit.sdk.bitmoji.ml.ModelClient;
import com.dorberel.kit.sdk.bitmoji.ml.ModelClientFactory;
import com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor;
import com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutorFactory;
import com.dorberel.kit.sdk.bitmoji.ml.OkHttpClientFactory;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;
import com.dorberel.kit.sdk.core.networking.ClientFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LearnedSearchComponentImpl implements LearnedSearchComponent {
  private Provider<BitmojiOpMetricsManager> metricsManagerProvider;

  private Provider<OpStopwatch> opStopwatchProvider;

  private Provider<LearnedSearchEngine> learnedSearchEngineProvider;

  private Provider<Context> contextProvider;

  private Provider<File> fileProvider;

  private Provider<Gson> gsonProvider;

  private Provider<DiskModelCacheExecutor> modelCacheExecutorProvider;

  private Provider<ClientFactory> clientFactoryProvider;

  private Provider<ModelClient> modelClientProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<NetworkModelUpdateExecutor> modelUpdateExecutorProvider;

  private Provider<SearchEngine> searchEngineProvider;

  /**
   * Private, so Builder.build() is the only way to obtain a component.
   */
  private LearnedSearchComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Adapts BitmojiComponent.bitmojiOpMetricsManager() to a Provider without memoizing, so every
    // get() asks the parent component again.
    this.metricsManagerProvider =
        new MetricsManagerProvider(builder.bitmojiComponent);
    // Memoized so the engine and the model loading task share one stopwatch instance, and the
    // engine stops the same timing the task was given.
    this.opStopwatchProvider =
        DoubleCheck.provider(LearnedSearchOpsMetricsModule_ProvideLearnedSearchOpStopwatchFactory.create(
            builder.metricsModule, metricsManagerProvider));
    // Memoized so the LearnedSearchEngine registered as the loading task's listener is the same
    // object that searchEngine() returns; a separate instance would never receive the loaded
    // model.
    this.learnedSearchEngineProvider =
        DoubleCheck.provider(
            LearnedSearchEngineFactory.create(metricsManagerProvider, opStopwatchProvider));
    this.contextProvider = new ContextProvider(builder.bitmojiComponent);
    // Not wrapped in DoubleCheck, so any get() on it goes back to the cache-dir factory and the
    // context provider each time.
    this.fileProvider = BitmojiCacheDirFactory.create(contextProvider);
    this.gsonProvider = new GsonProvider(builder.bitmojiComponent);
    this.modelCacheExecutorProvider =
        DoubleCheck.provider(
            DiskModelCacheExecutorFactory.create(fileProvider, gsonProvider));
    this.clientFactoryProvider = new ClientFactoryProvider(builder.bitmojiComponent);
    this.modelClientProvider =
        DoubleCheck.provider(ModelClientFactory.create(clientFactoryProvider));
    // One OkHttp client per component, shared by everything that draws on this provider.
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create());
    this.modelUpdateExecutorProvider =
        DoubleCheck.provider(
            NetworkModelUpdateExecutorFactory.create(
                modelClientProvider, okHttpClientProvider, fileProvider,
                metricsManagerProvider));
    // The raw (Provider) casts let providers of the concrete executors be passed where providers
    // of the client interface types are expected. Because of erasure, no type check happens here,
    // so the concrete classes must implement those interfaces or the later call fails with
    // ClassCastException. Memoizing means model loading starts only once per component.
    this.searchEngineProvider =
        DoubleCheck.provider(SearchEngineFactory.create(
            learnedSearchEngineProvider,
            (Provider<ModelCacheExecutor>) (Provider) modelCacheExecutorProvider,
            (Provider<ModelUpdateExecutor>) (Provider) modelUpdateExecutorProvider,
            opStopwatchProvider));
  }

  @Override
  public SearchEngine searchEngine() {
    // The first call builds the engine and starts its model loading. Later calls return that same
    // engine, which can still report isInitialized() as false until loading and the tag index are
    // both in place.
    return searchEngineProvider.get();
  }

  public static final class Builder {
    private LearnedSearchOpsMetricsModule metricsModule;

    private BitmojiComponent bitmojiComponent;

    private Builder() {
    }

    /**
     * Fills in a default metrics module when none was set, and throws IllegalStateException when
     * no BitmojiComponent was given, so a missing parent is caught at build time rather than on
     * first use.
     */
    public LearnedSearchComponent build() {
      if (metricsModule == null) {
        this.metricsModule = new LearnedSearchOpsMetricsModule();
      }
      if (bitmojiComponent == null) {
        throw new IllegalStateException(BitmojiComponent.class.getCanonicalName()
            + " must be set");
      }
      return new LearnedSearchComponentImpl(this);
    }

    public LearnedSearchComponentImpl.Builder setBitmojiComponent(
        BitmojiComponent bitmojiComponent) {
      // Rejects null at once with NullPointerException, so a null parent never reaches build().
      this.bitmojiComponent = Preconditions.checkNotNull(bitmojiComponent);
      return this;
    }
  }

  /**
   * Each of the four adapters below forwards get() to one BitmojiComponent accessor on every call.
   * If that accessor returns null, the adapter throws NullPointerException with the given message.
   */
  private static class MetricsManagerProvider implements Provider<BitmojiOpMetricsManager> {
    private final BitmojiComponent component;

    MetricsManagerProvider(BitmojiComponent component) {
      this.component = component;
    }

    @Override
    public BitmojiOpMetricsManager get() {
      return Preconditions.checkNotNull(
          component.bitmojiOpMetricsManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ContextProvider implements Provider<Context> {
    private final BitmojiComponent component;

    ContextProvider(BitmojiComponent component) {
      this.component = component;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(component.context(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class GsonProvider implements Provider<Gson> {
    private final BitmojiComponent component;

    GsonProvider(BitmojiComponent component) {
      this.component = component;
    }

    @Override
    public Gson get() {
      return Preconditions.checkNotNull(component.gson(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ClientFactoryProvider implements Provider<ClientFactory> {
    private final BitmojiComponent component;

    ClientFactoryProvider(BitmojiComponent component) {
      this.component = component;
    }

    @Override
    public ClientFactory get() {
      return Preconditions.checkNotNull(component.apiFactory(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
