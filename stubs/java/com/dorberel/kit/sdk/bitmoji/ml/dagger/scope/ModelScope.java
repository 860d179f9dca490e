// Stand-in for the outside Bitmoji kit's Dagger scope ModelScope: one learned search model graph's lifetime.
package com.dorberel.kit.sdk.bitmoji.ml.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelScope {
}
