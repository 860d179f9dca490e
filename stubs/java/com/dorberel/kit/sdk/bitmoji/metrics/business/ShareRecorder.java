// Stand-in for the outside Bitmoji kit's ShareRecorder: records the shares made from the picker,
// and says whether the picker stays open after a share or closes (and when it closed).
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import java.util.Date;

public class ShareRecorder {
  private final boolean keepPickerOpen;
  private Date lastShareDate;

  public ShareRecorder(boolean keepPickerOpen) {
    this.keepPickerOpen = keepPickerOpen;
  }

  public synchronized void recordShare(ShareCategory shareCategory, String appPackageName) {
    lastShareDate = new Date();
  }

  public boolean isPickerKeptOpen() {
    return keepPickerOpen;
  }

  /** When the picker closed: at the last recorded share, or now when none was recorded. */
  public synchronized Date getCloseDate() {
    return lastShareDate != null ? lastShareDate : new Date();
  }
}
