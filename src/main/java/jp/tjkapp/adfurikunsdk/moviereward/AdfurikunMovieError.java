/*
 * Wraps a MovieErrorType so it can be handed to the native ad view listeners as an error object.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {

  /**
   * Unity receives the ordinal, so new types go at the end.
   */
  public enum MovieErrorType {
    OTHER_ERROR,
    NO_AD,
    PLAY_ERROR
  }

  public MovieErrorType errorType;

  public AdfurikunMovieError(MovieErrorType errorType) {
    this.errorType = errorType;
  }

}
