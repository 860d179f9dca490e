// Stand-in for the outside Bitmoji kit's Dagger scope BitmojiScope: the kit component's lifetime.
package com.dorberel.kit.sdk.bitmoji.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BitmojiScope {
}
