// Stand-in for the outside kit core's KitEventBaseFactory: the common start of every kit event,
// stamped with the time it is made.
package com.dorberel.kit.sdk.core.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.KitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.KitType;

public class KitEventBaseFactory {

  public KitEventBase createKitEventBase(KitType kitType, String kitVersion) {
    return new KitEventBase(kitType, kitVersion, System.currentTimeMillis());
  }
}
