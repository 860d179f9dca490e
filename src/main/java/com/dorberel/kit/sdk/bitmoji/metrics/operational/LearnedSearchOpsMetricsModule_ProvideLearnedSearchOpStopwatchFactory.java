/*
 * Supplies the learned-search init stopwatch to the dependency graph. On each request it takes a
 * manager from its provider and passes it to the module's provider method; it caches nothing
 * itself.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LearnedSearchOpsMetricsModule_ProvideLearnedSearchOpStopwatchFactory
    implements Factory<OpStopwatch> {
  private final LearnedSearchOpsMetricsModule module;

  private final Provider<BitmojiOpMetricsManager> managerProvider;

  public LearnedSearchOpsMetricsModule_ProvideLearnedSearchOpStopwatchFactory(
      LearnedSearchOpsMetricsModule module, Provider<BitmojiOpMetricsManager> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  /**
   * A null from the module method raises a NullPointerException with the message given, so null is
   * never passed on.
   */
  @Override
  public OpStopwatch get() {
    return Preconditions.checkNotNull(
        module.provideLearnedSearchInitStopwatch(managerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OpStopwatch> create(
      LearnedSearchOpsMetricsModule module, Provider<BitmojiOpMetricsManager> managerProvider) {
    return new LearnedSearchOpsMetricsModule_ProvideLearnedSearchOpStopwatchFactory(
        module, managerProvider);
  }

  /**
   * Calls the module method directly with the given manager, without the null check that get()
   * makes.
   */
  public static OpStopwatch proxyProvideLearnedSearchOpStopwatch(
      LearnedSearchOpsMetricsModule instance, BitmojiOpMetricsManager manager) {
    return instance.provideLearnedSearchInitStopwatch(manager);
  }
}
