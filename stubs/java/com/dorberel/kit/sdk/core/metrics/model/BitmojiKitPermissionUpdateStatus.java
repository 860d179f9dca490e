// Stand-in for the outside kit's core metrics model: the new state of the kit's permission.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitPermissionUpdateStatus {
  GRANTED,
  REVOKED
}
