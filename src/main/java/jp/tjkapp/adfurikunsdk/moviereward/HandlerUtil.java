/*
 * Helpers that post a Runnable to an Android Handler, either at once or after a delay in
 * milliseconds. They skip the post without error when the handler or the runnable is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;

public class HandlerUtil {

  public static void createPost(Runnable runnable) {
    createPostDelayed(runnable, 0);
  }

  public static void createPostDelayed(Runnable runnable, long delay) {
    // new Handler() binds to the calling thread's Looper, so this must be called on a thread that
    // has one, such as the main thread.
    Handler handler = new Handler();

    HandlerUtil.postDelayed(handler, runnable, delay);
  }

  public static void post(Handler handler, Runnable runnable) {
    HandlerUtil.postDelayed(handler, runnable, 0);
  }

  public static void postDelayed(Handler handler, Runnable runnable, long delay) {
    if (handler != null && runnable != null) {
      handler.postDelayed(runnable, delay);
    }
  }

}
