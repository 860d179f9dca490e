// Stand-in for the outside kit's core metrics model: what every kit event starts with (which kit,
// its version, and when the event was made on this device).
package com.dorberel.kit.sdk.core.metrics.model;

public final class KitEventBase {
  public final KitType kit_type;
  public final String kit_version;
  public final Long client_timestamp_millis;

  public KitEventBase(KitType kit_type, String kit_version, Long client_timestamp_millis) {
    this.kit_type = kit_type;
    this.kit_version = kit_version;
    this.client_timestamp_millis = client_timestamp_millis;
  }
}
