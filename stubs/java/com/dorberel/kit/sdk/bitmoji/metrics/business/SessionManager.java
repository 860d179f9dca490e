// Stand-in for the outside Bitmoji kit's SessionManager: one sticker picker session, with a random
// id and the time it began (when the manager was made).
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import java.util.Date;
import java.util.UUID;

public class SessionManager {
  private final String sessionId = UUID.randomUUID().toString();
  private final Date sessionCreateTime = new Date();

  public Date getSessionCreateTime() {
    return sessionCreateTime;
  }

  public String getSessionId() {
    return sessionId;
  }
}
