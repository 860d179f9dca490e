// Stand-in for the outside kit's native model client loader (com.dorberel.client.bitmoji). The
// stand-in model client is plain Java, so there is no native library to load: loading succeeds.
package com.dorberel.client.bitmoji;

public class BitmojiClientLoader {

  public static Result checkIfLoadedOrTryToLoad() {
    return new Result(true, false, null, null);
  }

  public static class Result {
    public final boolean success;
    public final boolean shouldLogResult;
    public final String errorName;
    public final String errorReason;

    Result(boolean success, boolean shouldLogResult, String errorName, String errorReason) {
      this.success = success;
      this.shouldLogResult = shouldLogResult;
      this.errorName = errorName;
      this.errorReason = errorReason;
    }
  }
}
