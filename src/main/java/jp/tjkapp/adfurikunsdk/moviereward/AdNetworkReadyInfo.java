/*
 * Keeps the first attempt time, retry count and ready time of one network; getTryTime derives the
 * elapsed milliseconds from them.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * One network's load attempts until it is ready: when the first attempt started, how many more
 * followed, and when it became ready.
 */
class AdNetworkReadyInfo {

  private String networkKey;
  private long tryTime;
  private long readyTime;
  private int retryCount = 0;

  AdNetworkReadyInfo(String networkKey, long tryTime) {
    this.networkKey = networkKey;
    this.tryTime = tryTime;
  }

  int getRetryCount() {
    return retryCount;
  }

  void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  void setReadyTime(long readyTime) {
    this.readyTime = readyTime;
  }

  /**
   * Milliseconds from the first attempt to ready; set the ready time first.
   */
  long getTryTime() {
    // Example: tryTime 1000 and readyTime 4500 give 3500, but before setReadyTime readyTime is 0
    // and the result is negative.
    return readyTime - tryTime;
  }

}
