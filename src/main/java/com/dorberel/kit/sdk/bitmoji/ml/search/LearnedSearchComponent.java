/*
 * Declares the dependency graph that, built on a BitmojiComponent, hands out one model-scoped
 * SearchEngine backed by the learned model.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import com.dorberel.kit.sdk.bitmoji.BitmojiComponent;
import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;

import dagger.Component;

@ModelScope
@Component(dependencies = BitmojiComponent.class,
           modules = LearnedSearchModule.class)
public interface LearnedSearchComponent {
  SearchEngine searchEngine();
}
