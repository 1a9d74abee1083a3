/*
 * Groups the ad type enum, whose numeric values choose the playback path in VeltaNexWorker and are
 * sent with the settings request.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {

  /**
   * The value is the ad_type sent with the placement settings request and the mediation events.
   */
  public enum AdType {
    REWARD(13),
    INTERSTITIAL(14),
    NATIVE_AD_MOVIE(15);

    private final int value;

    AdType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

}
