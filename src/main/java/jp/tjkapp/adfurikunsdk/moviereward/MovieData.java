/*
 * App ID and network key of a play callback; the key is null when play found no ad or no
 * connection.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {

  public String adfurikunAppId;
  public String adnetworkKey;

  MovieData(String adfurikunAppId, String adnetworkKey) {
    this.adfurikunAppId = adfurikunAppId;
    this.adnetworkKey = adnetworkKey;
  }

}
