// Stand-in for the outside kit's core metrics model: which kit sent an event.
package com.dorberel.kit.sdk.core.metrics.model;

public enum KitType {
  BITMOJI_KIT
}
