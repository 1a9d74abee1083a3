/*
 * Lazily created logger shared by the whole process; debug writes to logcat at debug level under
 * one fixed tag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

class LogUtil {

  private static final String TAG = "adfurikun";

  private static LogUtil instance;

  static LogUtil getInstance(Context context) {
    if (instance == null) {
      instance = new LogUtil();
    }
    return instance;
  }

  void debug(String message) {
    Log.d(TAG, message);
  }

}
