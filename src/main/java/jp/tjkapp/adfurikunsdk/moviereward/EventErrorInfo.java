/*
 * Error details for the error event; the one-argument form leaves code 0 and message null.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class EventErrorInfo {

  String type;
  int code;
  String message;

  EventErrorInfo(String type) {
    this.type = type;
  }

  EventErrorInfo(String type, int code, String message) {
    this.type = type;
    this.code = code;
    this.message = message;
  }

}
